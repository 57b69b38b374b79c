/*
 * Holds one file entry as seven strings given to the constructor: nombre, ruta, km, dp, dn, tiempo
 * and circular. Only nombre and ruta can be changed later through setters; the other five are
 * read-only.
 */
package jrb.mrs.irr.desarrollo;

public class Listaficheros {
    private String nombre;
    private String ruta;
    private String km;
    private String dp;
    private String dn;
    private String tiempo;
    private String circular;

    /**
     * Stores each argument as given, nulls included; no value is parsed or checked.
     */
    public Listaficheros(String nombre, String ruta, String km, String dp, String dn, String tiempo, String circular) {
        this.nombre = nombre;
        this.ruta = ruta;
        this.km = km;
        this.dp = dp;
        this.dn = dn;
        this.tiempo = tiempo;
        this.circular = circular;
    }

    public String getnombre() {
        return nombre;
    }

    public String getruta() {
        return ruta;
    }

    public void setnombre(String x) {
        nombre = x;
    }

    public void setruta(String x) {
        ruta = x;
    }

    public String getkm() {
        return km;
    }

    public String gettiempo() {
        return tiempo;
    }

    public String getdp() {
        return dp;
    }

    public String getdn() {
        return dn;
    }

    public String getcircular() {
        return circular;
    }
}
