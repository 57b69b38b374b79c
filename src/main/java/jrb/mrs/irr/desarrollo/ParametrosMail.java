/*
 * Holds process-wide static mail settings (account, password, recipient, subject, body) and a
 * Context that InicializarValores stores for later use by other code.
 */
package jrb.mrs.irr.desarrollo;

import android.content.Context;

public class ParametrosMail  {
	public static String cuenta="cuenta@correo.example";
	public static String password="YOUR_PASSWORD";
	public static String mail="destinatario@correo.example";
	public static String asunto="Falla FTP";
	public static String cuerpo="Falla FTP";
	public static Context contextop;
	public static void InicializarValores(Context contexto){
		contexto.getSharedPreferences("ValorGPS",Context.MODE_PRIVATE);
		contextop=contexto;
	}
}
