package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

/**
 * A subscriber's answer to a published reading, read by Gson; code 200 means accepted.
 */
public class ResponseConsumePost {

    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ResponseConsumePost{" + "code=" + code + ", message='" + message + '\'' + '}';
    }

}
