/*
 * Mutable record of one TRJ_MAESTRO document: reference, client, batch, DID and file name, with no
 * dates. Four of its fields match the Referencia, Lote, DID and FileName columns of
 * TRJ_MAESTRO.CSV in RecognitionAndContentTest.
 */
package com.pelretra.wfr.pojo;

public class TrjMaestro {

    private String referencia;
    private String cliente;
    private String lote;
    private Integer did;
    private String filename;

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public Integer getDid() {
        return did;
    }

    public void setDid(Integer did) {
        this.did = did;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
