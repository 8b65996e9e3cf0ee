/*
 * Answers a status query for a concentrator's cameras. For each camera with a UUID, it looks up
 * the registration in the repository chosen by camera type and reports whether one exists. Results
 * come back in input order inside one wrapper with HTTP 200, even when no camera is registered.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller;

import br.com.lorvidor.rd.parkingplus.core.utils.StringUtils;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.Camera;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.CameraResult;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.CameraResultWrapper;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.Concentrador;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.enums.TipoLpr;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.HarpiaRepository;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.HarpiaTcpRepository;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.PumatronixCRRepository;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${config.rest.base_path}/status")
public class LprStatusController {

	private static final Logger LOGGER = LoggerFactory.getLogger(LprStatusController.class);

	@Autowired
	private HarpiaRepository harpiaRepository;

	@Autowired
	private HarpiaTcpRepository harpiaTcpRepository;
	@Autowired
	private PumatronixCRRepository pumatronixCRRepository;

	@RequestMapping(method = RequestMethod.POST)
	public @ResponseBody ResponseEntity<CameraResultWrapper> getStatus(@RequestBody Concentrador concentrador) {

		CameraResultWrapper result = new CameraResultWrapper();
		LprRegistry lprRegistry = null;
		String message = "sucesso";
		// The lookup result and the message are reset on every pass, so a camera never inherits
		// the previous camera's registration or text.
		for (Camera cam : concentrador.getCameras()) {
			lprRegistry = null;
			message = "sucesso";
			// An empty UUID skips the lookup, and that camera is reported as not registered. A
			// malformed UUID makes UUID.fromString throw, which is not caught here, so the whole
			// request fails instead of producing a result for that camera.
			if (!StringUtils.isEmpty(cam.getUuid())) {
				if (TipoLpr.HARPIA.equals(cam.getTipo())) {
					lprRegistry = harpiaRepository.findByUuid(UUID.fromString(cam.getUuid()));
				} else if (TipoLpr.HARPIA_TCP.equals(cam.getTipo())) {
					lprRegistry = harpiaTcpRepository.findByUuid(UUID.fromString(cam.getUuid()));
				} else if (TipoLpr.PUMATRONIX_CR.equals(cam.getTipo())) {
					lprRegistry = pumatronixCRRepository.findByUuid(UUID.fromString(cam.getUuid()));
				} else {
					// An unknown type leaves the registry null, so the camera also gets the
					// not-registered message below.
					LOGGER.error("Unknown camera model: " + cam);
				}
			}
			if (lprRegistry == null) {
				message = "Camera LPR nao registrada ou tipo desconhecido: " + cam;
			}
			// The third argument is true only when a registration was found. The apelido and UUID
			// are echoed back so the caller can match each result to its camera.
			result.getResults().add(new CameraResult(cam.getApelido(), message, lprRegistry != null, cam.getUuid()));
		}

		LOGGER.debug(concentrador.toString());
		LOGGER.debug(result.toString());
		return ResponseEntity.ok(result);
	}

}
