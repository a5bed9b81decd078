/*
 * Mutable bean of eight String properties, each with a plain getter and setter and no validation,
 * conversion or behavior beyond storage; unset values read back as null.
 */
package com.pelretra.repro.pojo;

public class CteDocTransaccionesEntity {

    private String idFormulario;
    /**
     * Dates are kept as Strings with no parsing, so their format is whatever the caller stores.
     */
    private String fechaScan;
    private String fechaProcesamiento;
    private String usuarioScan;
    private String usuarioLote;
    private String lote;
    /**
     * Held as text; DatabaseWCC takes did as a String and parses it with Integer.valueOf, so a did
     * passed there must be decimal digits.
     */
    private String did;
    /**
     * Stays null until setFileName is called; there is no default.
     */
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getIdFormulario() {
        return idFormulario;
    }

    public void setIdFormulario(String idFormulario) {
        this.idFormulario = idFormulario;
    }

    public String getFechaScan() {
        return fechaScan;
    }

    public void setFechaScan(String fechaScan) {
        this.fechaScan = fechaScan;
    }

    public String getFechaProcesamiento() {
        return fechaProcesamiento;
    }

    public void setFechaProcesamiento(String fechaProcesamiento) {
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

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
