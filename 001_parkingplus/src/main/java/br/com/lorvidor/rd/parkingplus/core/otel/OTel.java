package br.com.lorvidor.rd.parkingplus.core.otel;

import io.opentelemetry.api.common.AttributeKey;

/**
 * Chaves de atributos de observabilidade do WPS.
 *
 * <p>As chaves proprias seguem o padrão {@code wps_*}.
 */
public final class OTel {

  private OTel() {}

  /**
   * Every key is a string AttributeKey, so values set through them must be strings.
   */
  public static final class Keys {

    /**
     * Classe da exception associada ao span.
     */
    public static final AttributeKey<String> EX_CLASS =
        AttributeKey.stringKey("exception_class");

    /**
     * Chave da garagem atual.
     */
    public static final AttributeKey<String> GARAGEM_CHAVE =
        AttributeKey.stringKey("wps_garagem_chave");

    /**
     * Nome da garagem atual.
     */
    public static final AttributeKey<String> GARAGEM_NOME =
        AttributeKey.stringKey("wps_garagem_nome");

    /**
     * Identificador da tabela de banco de dados relacionada ao span.
     */
    public static final AttributeKey<String> TABELA_DB =
        AttributeKey.stringKey("wps_tabela_db");

    /**
     * SystemId do parking system ativo.
     */
    public static final AttributeKey<String> SYSTEM_ID =
        AttributeKey.stringKey("wps_system_id");

    private Keys() {}
  }
}
