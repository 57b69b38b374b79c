/*
 * Holds one route item for map display: its position, colour, path, name, a pressed flag, a loaded
 * flag, its line as PolylineOptions and four text values. The single constructor sets every field.
 * km, dp, dn and tiempo have getters only; the rest can also be changed through setters.
 */
package jrb.mrs.irr.desarrollo;

import com.google.android.gms.maps.model.PolylineOptions;

public class Listarutacercavisual  {

    /**
     * These starting values are always replaced by the constructor, which stores whatever it is
     * given, null included.
     */
    private Integer posicion=0;
    private Integer color = 0;
    private String ruta = "";
    private String nombre = "";
    private Boolean pulsado = false;
    private Boolean cargada = false;
    private PolylineOptions coordenadas;
    private String km, dp, dn, tiempo;

    /* creadores */
    public Listarutacercavisual(Integer posicion, Integer color, String ruta, String nombre, Boolean seleccionado, PolylineOptions coordenadas, Boolean cargada, String km, String dp, String dn, String tiempo) {
        super();
        this.posicion = posicion;
        this.color = color;
        this.ruta = ruta;
        this.nombre = nombre;
        // The seleccionado argument is kept as pulsado and read back through getpulsado.
        this.pulsado = seleccionado;
        this.coordenadas = coordenadas;
        this.cargada = cargada;
        this.km =km;
        this.dp =dp;
        this.dn =dn;
        this.tiempo =tiempo;

    }


    public Integer getposicion() {
        return posicion;
    }

    public void setposicion(Integer valor) {
        posicion = valor;
    }



    public Integer getcolor() {
        return color;
    }

    public void setcolor(Integer valor) {
        color = valor;
    }


    public String getruta() {
        return ruta;
    }

    public void setruta(String valor) {
        ruta = valor;
    }



    public String getnombre() {
        return nombre;
    }

    public void setnombre(String valor) {
        nombre = valor;
    }



    public Boolean getpulsado() {
        return pulsado;
    }

    public void setpulsado(Boolean valor) {
        pulsado = valor;
    }




    /**
     * Returns the stored PolylineOptions object itself, so changes the caller makes to it show in
     * this item.
     */
    public PolylineOptions getcoordenadas() {
        return coordenadas;
    }

    public void setcoordenadas(PolylineOptions valor) {
        coordenadas = valor;
    }




    public Boolean getcargada() {
        return cargada;
    }

    public void setcargada(Boolean valor) {
        cargada = valor;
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



}
