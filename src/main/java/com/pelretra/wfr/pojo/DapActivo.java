/*
 * Mutable record of one DAP_ACTIVOS document: reference, client, batch, scan and processing dates,
 * scan and batch users and DID, with no file name. Each getter returns its field as stored, and
 * each setter replaces it without checks.
 */
package com.pelretra.wfr.pojo;

import java.util.Date;

public class DapActivo {

    private String referencia;
    private String cliente;
    private String lote;
    /**
     * The Date fields hold the caller's object rather than a copy, so later changes to that object
     * show through here.
     */
    private Date fechaScan;
    private Date fechaProcesamiento;
    private String usuarioScan;
    private String usuarioLote;
    /**
     * Boxed, so a missing DID can stay null.
     */
    private Integer did;

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getCliente() {
        return cliente;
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

    public Date getFechaScan() {
        return fechaScan;
    }

    public void setFechaScan(Date fechaScan) {
        this.fechaScan = fechaScan;
    }

    public Date getFechaProcesamiento() {
        return fechaProcesamiento;
    }

    public void setFechaProcesamiento(Date fechaProcesamiento) {
        this.fechaProcesamiento = fechaProcesamiento;
    }

    public String getUsuarioScan() {
        return usuarioScan;
    }

    public void setUsuarioScan(String usuarioScan) {
        this.usuarioScan = usuarioScan;
    }

    public String getUsuarioLote() {
        return usuarioLote;
    }

    public void setUsuarioLote(String usuarioLote) {
        this.usuarioLote = usuarioLote;
    }

    public Integer getDid() {
        return did;
    }

    public void setDid(Integer did) {
        this.did = did;
    }
}
