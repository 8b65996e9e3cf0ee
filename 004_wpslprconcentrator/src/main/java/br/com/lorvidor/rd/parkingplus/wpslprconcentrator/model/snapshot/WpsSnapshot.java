package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia.LprHarpiaJsonImage;

/**
 * The answer of a Harpia camera's snapshot.cgi, {"imagem":{"data":"<Base64 JPEG>"}}, read by Gson.
 */
public class WpsSnapshot {

    private LprHarpiaJsonImage imagem;

    public LprHarpiaJsonImage getImagem() {
        return imagem;
    }
}
