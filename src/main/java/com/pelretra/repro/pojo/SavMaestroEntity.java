/*
 * Mutable bean of eleven String properties, each with a plain getter and setter; nothing is
 * validated or derived, so every value reads back exactly as last set, or null if never set. It
 * has the same property names and types as DapActivoEntity and PrsMaestroEntity but no shared
 * supertype, so code handling all three must treat each type separately.
 */
package com.pelretra.repro.pojo;

public class SavMaestroEntity {

    private String referencia;
    private String cliente;
    private String codProducto;
    private String codDocumento;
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
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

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

    public String getCodProducto() {
        return codProducto;
    }

    public void setCodProducto(String codProducto) {
        this.codProducto = codProducto;
    }

    public String getCodDocumento() {
        return codDocumento;
    }

    public void setCodDocumento(String codDocumento) {
        this.codDocumento = codDocumento;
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
