/*
 * Mutable record of one CTE document transaction: form identifier, batch, scan and processing
 * dates, scan and batch users, DID and file name. The fields follow the column order of the
 * CTE_DOC_TRANSACCIONES.CSV header used in DuplicatesTest.
 */
package com.pelretra.wfr.pojo;

import java.util.Date;

public class CteDocTransacciones {

    private String idFormulario;
    private String lote;
    /**
     * Both dates are mutable java.util.Date objects, and the getters return the stored reference
     * itself, so a caller that changes one changes this record.
     */
    private Date fechaScan;
    private Date fechaProcesamiento;
    private String usuarioScan;
    private String usuarioLote;
    /**
     * A boxed Integer, so the DID may be null, and unboxing a null one throws
     * NullPointerException.
     */
    private Integer did;
    private String filename;

    public String getIdFormulario() {
        return idFormulario;
    }

    public void setIdFormulario(String idFormulario) {
        this.idFormulario = idFormulario;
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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
