package jrb.mrs.irr.desarrollo;

/**
 * Element type of the list that Listaparadas.Connection_Cargar declares and clears. Nothing is
 * ever added to or read from that list, so the type has no members.
 */
public class BD_LatLng {

}
