/*
 * Mutable row for reference, client, date, batch number and count. Its fields cover the columns of
 * both Total_Lotes.csv and Referencia_Lotes.csv in PublicCallsTest. The date stays a String and
 * the count is a nullable Integer.
 */
package com.pelretra.wfr.pojo;

public class DatosCSV {

    private String referencia;
    private String cliente;
    private String fecha;
    private String numLote;
    private Integer cuenta;

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNumLote() {
        return numLote;
    }

    public void setNumLote(String numLote) {
        this.numLote = numLote;
    }

    public void setCuenta(Integer cuenta) {
        this.cuenta = cuenta;
    }
}
