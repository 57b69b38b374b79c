package jrb.mrs.irr.desarrollo;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.util.ArrayList;

public class MainActivity2 extends FragmentActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener,
		OnMapReadyCallback, GoogleMap.OnMarkerClickListener
{
	ImageView imvsonido;
	TextView titulo1;
	ImageButton imbgrabar;
	ImageButton imbparar;
	int continst=0;
	int tamano_ini;
	int tamano_Max;
	boolean preguntarselec=false;
	private int vista=0;
	Boolean instalando=true;
	String vdesc_ra="";
	String vcmt_ra="";
	String vname_ra="";
	ProgressDialog esperar0;
	public ServicioLocalizacion mi_servicio;
	Integer vtipoverificargps=1;
	Integer tipoopcionesGps;
	Integer EstadoGrabarRuta=0;
	private ArrayList<Coordenada> mListaCoordenada;
	private ArrayList<Coordenada> mListaRecorrrido;
	String 		NombreficheroGrabarRuta="";
	String		NomFichero="";
	String		NomFichero_ant="";
	String 		infoRuta="";
	String 		HI_infoRuta="";
	String 		HF_infoRuta="";
	String 		TU_infoRuta="";
	String 		VM_infoRuta="";
	String 		KM_infoRuta="";
	String 		AI_infoRuta="";
	String 		AF_infoRuta="";
	String 		AM_infoRuta="";
	String 		AX_infoRuta="";
	String 		nombrefitselec="";
	double 		ValorGeneral_totalAltdp;
	double 		ValorGeneral_totalAltdn;
	Utilidades 	util;
	Db_route bd;

	@Override				
	public void onClick(View view) 
	{						
		switch (view.getId()){
			case R.id.imicono:
			{
				vergrafica();


				break;
			}

			case R.id.imbcirculo:
			{
				llamarcirculo();
				break;

			}
			case R.id.imvsonido:
			{
				// The sound flag always toggles, but the icon follows it only when AvisoFueraRuta
				// is "T".
				mi_servicio.AvisoFueraRuta_Sonido_ACT =!mi_servicio.AvisoFueraRuta_Sonido_ACT;
				if (mi_servicio.AvisoFueraRuta.compareTo("T")==0){
					if (mi_servicio.AvisoFueraRuta_Sonido_ACT){

						imvsonido.setBackgroundResource(R.drawable.sonido);
					}else{
						imvsonido.setBackgroundResource(R.drawable.sonidon);
					}

				}
				break;

			}
			case R.id.textView1:
			{
				if (mi_servicio!=null)
					if (mi_servicio.googleMap!=null){
						vista = util.alternarVista(vista, mi_servicio.googleMap);
					}

				break;
			}

			case R.id.imvcompartire:
			{
				String vtexto= getString(R.string.rutasrealizadas);
				String Nombre= titulo1.getText().toString();
				String sfile = Utilidades.DameDirectorioPrincipal(this) + "/FOTOS/";
				File f2 = new File(sfile, "bttroute_captura.jpg");
				// borramos el fichero
				if (f2.exists()){
					f2.delete();
				}

				captureScreen();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");


				share.putExtra(Intent.EXTRA_SUBJECT, "(Btt-route) (" +vtexto + " ) ... " + Nombre);
				share.putExtra(Intent.EXTRA_TEXT, "(Btt-route) (" +vtexto + " ) ... " + Nombre);
				share.putExtra(Intent.EXTRA_TITLE,  "(Btt-route) (" +vtexto + " ) ... " + Nombre);
				// Below API 24 the image is shared as a file Uri.
				if (Build.VERSION.SDK_INT < 24) {
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f2));
				} else {
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse(f2.getPath()));
				}
				startActivity(Intent.createChooser(share, getString(R.string.compartir)));
				break;
			}

			case R.id.imbparar:
			{
				if (accesolectura()){
					imbparar.setEnabled(false);
					parar();
				}

				break;
			}
			case R.id.imbinfor:
			{

				// Route info is available only while recording; otherwise a warning is shown.
				if (EstadoGrabarRuta>=1){
					inforuta();
				}else{
					aviso2();
				}
				break;
			}				
			case R.id.imbgrabar:  
			{
				// Both checks must pass; Accesolectura and accesolectura are separate methods.
				if (Accesolectura()){
					if (accesolectura()){
						// While recording this button pauses. Before a start it is disabled at
						// once so a second tap cannot start twice.
						if (EstadoGrabarRuta>=1){
							pausar();
						}else{
							imbgrabar.setEnabled(false);
							if (!mi_servicio.RutaCargada){
								// Without a loaded route, the configuration picker opens first
								// when preguntarselec is set. Its result arrives under request
								// code 500.
								if (preguntarselec){

									Intent sel = new Intent(this, Selectconfig.class);
									Bundle b = new Bundle();
									b.putBoolean("visibleinvertir",false);
									sel.putExtras(b);
									startActivityForResult(sel,500);
								}else{
									vtipoverificargps=2;
									verificargps2();
								}
							}else{
								vtipoverificargps=2;
								verificargps2();
							}
						}
					}
				}		
				break;
			}
			case R.id.imbbuscar:
			{
				if (Accesolectura()){
					boolean vacceso=accesolectura();
					if (vacceso){
						// Install progress is checked only while online. Once at least one image
						// is done and the total is at least 1, installing is cleared and search
						// goes ahead. Otherwise the search is blocked for this tap.
						if ((instalando || (Utilidades.totalimgpdi!=0 && Utilidades.totalimgpdiOK1 < Utilidades.totalimgpdi)) && util.ExisteConexionInternet(this)){
							if (Utilidades.totalimgpdiOK1 >= 1 && Utilidades.totalimgpdi>=1){
								instalando=false;
							}else{
								vacceso=false;
							}
							if (instalando){
								continst=continst+1;

								// The counter is held at 7 or below, so the toast reads at most
								// "(7.. 8)" however often the button is tapped.
								if (continst>=8){
									continst=7;
								}
								Toast.makeText(this, getString(R.string.instalando)+"  ( " + String.valueOf(continst) +".. 8 )" , Toast.LENGTH_LONG).show();
							}

						}
						if (vacceso)
							buscarruta(false, 0.0, 0.0,0.0);
					}
				}
				break;
			}						
			case R.id.imbconfi:
			{
				if (Accesolectura()){
					boolean vacceso=false;
					// Because && binds tighter than ||, this reads as (not installing and all
					// images done) or no internet. Without a connection access is always granted,
					// even mid-install.
					if (!instalando && (Utilidades.totalimgpdi==0 || Utilidades.totalimgpdiOK1 >= Utilidades.totalimgpdi) || !util.ExisteConexionInternet(this)){
						vacceso=true;
					}else{
						if (Utilidades.totalimgpdiOK1 >= 1 && Utilidades.totalimgpdi>=1){
							instalando=false;
							vacceso=true;
						}else{
							vacceso=false;
						}
						if (instalando){
							continst=continst+1;
							if (continst>=8){
								continst=7;
							}
							Toast.makeText(this,  getString(R.string.instalando)+"  ( " + String.valueOf(continst) +".. 8 )", Toast.LENGTH_LONG).show();
						}
					}
					if (vacceso){
						LlamarOpciones(false);
					}
				}
				break;
			}
			case R.id.titulo1:
			{
				 infofichero();
				break;
			}
			
			case R.id.mySimpleXYPlot:
			{
				// Each tap grows the plot size by 10. Past the maximum it falls back to half the
				// maximum: with tamano_Max 200, 195 becomes 205 and is reset to 100.
				tamano_ini=tamano_ini + 10;
				if (tamano_Max<tamano_ini){
					tamano_ini=tamano_Max/2;
				}
				HacerVisibleInvisible(1);
				break;
			}
		}
	}

	private void inforuta(){

		Intent sel = new Intent(this, Infoall.class);
		
		Bundle b = new Bundle();
		b.putString("nomruta",titulo1.getText().toString());
		b.putString("horainicio",mi_servicio.cronometro.DameFechaInicio());
		b.putString("horafinal",mi_servicio.cronometro.DameFechaFin());
		b.putString("Horaparcial",mi_servicio.cronobici.DameTiempo());
		b.putString("Horaactual",mi_servicio.cronometro.DameTiempo());
		b.putString("km",mi_servicio.DameKm(false));
		b.putString("NOMBRE","");
		b.putString("desp",desnivelpositivo());
		b.putString("desn",desnivelnegativo());
		b.putString("AMIN",mi_servicio.DameAlturaMinima());
		b.putString("AMAX",mi_servicio.DameAlturaMaxima());
		b.putString("AI",mi_servicio.Damealtitud(mi_servicio.Altitud_ini));
		b.putString("AF",mi_servicio.Damealtitud(mi_servicio.Altitud_fin));
		b.putInt("TIPO", 7);

		b.putString("DES_RC","");
		b.putString("CMT_RC","");
		b.putString("NAME_RC","");

		b.putString("DES",util.DameTextoIdioma(this,vdesc_ra));
		b.putString("CMT",util.DameTextoIdioma(this,vcmt_ra));
		b.putString("NAME",util.DameTextoIdioma(this,vname_ra));
		b.putString("DOSRUTAS","F");
		b.putBoolean("MODIFICAR",true);
		b.putBoolean("RUTA_RC",false);

		b.putString("AMINVEL","0");
		b.putString("MAXVEL",mi_servicio.DameVelocidadMaxima());

		b.putString("AMINVEL_RC","0");
		b.putString("AMAXVEL_RC","0");
		
		b.putInt("TIPORUTA", tipoopcionesGps);
		sel.putExtras(b);
		startActivityForResult(sel,111);
	}
	private void infodosrutas(){
		util_desnivelFitcheroCargado();
		Intent sel = new Intent(this, Infoall.class);
		Bundle b = new Bundle();
		b.putString("nomruta",titulo1.getText().toString());
		b.putString("horainicio",mi_servicio.cronometro.DameFechaInicio());
		b.putString("horafinal",mi_servicio.cronometro.DameFechaFin());
		b.putString("Horaparcial",mi_servicio.cronobici.DameTiempo());
		b.putString("Horaactual",mi_servicio.cronometro.DameTiempo());
		b.putString("km",mi_servicio.DameKm(false));
		b.putString("desp",desnivelpositivo());
		b.putString("desn",desnivelnegativo());
		b.putString("AMIN",mi_servicio.DameAlturaMinima());
		b.putString("AMAX",mi_servicio.DameAlturaMaxima());
		b.putInt("TIPO",7);
		b.putString("AI",mi_servicio.Damealtitud(mi_servicio.Altitud_ini));
		b.putString("AF",mi_servicio.Damealtitud(mi_servicio.Altitud_fin));
		b.putString("NOMBRE","");
		b.putString("DOSRUTAS","T");
		b.putBoolean("MODIFICAR",true);
		b.putString("horainicio_rc",HI_infoRuta);
		b.putString("horafinal_rc",HF_infoRuta);

		String htotal="";

		// The partial time is added to the loaded route's total only when the stored info holds a
		// TP field.
		htotal=util.DameValorCampo("TP",infoRuta);
		if (htotal.compareTo("")!=0){

			b.putString("Horaactual_rc",TU_infoRuta+ " - " + util.DameValorCampo("TP",infoRuta));
		}else{
			b.putString("Horaactual_rc",TU_infoRuta);
		}
		b.putString("km_rc",KM_infoRuta);
		b.putString("desp_rc",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp));
		b.putString("desn_rc",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn));
		b.putString("AI_rc",AI_infoRuta);
		b.putString("AF_rc",AF_infoRuta);
		b.putString("AMIN_rc",AM_infoRuta);
		b.putString("AMAX_rc",AX_infoRuta);
		b.putString("NOMBRERC",nombrefitselec);
		b.putString("AMINVEL","0");
		b.putString("MAXVEL",mi_servicio.DameVelocidadMaxima());

		b.putString("AMINVEL_RC","0");
		b.putString("AMAXVEL_RC",VM_infoRuta);
		b.putInt("TIPORUTA", tipoopcionesGps);
		// Name, comment and description of the loaded route come from its first coordinate. They
		// are sent only when the route has points.
		if (mListaCoordenada.size() > 0) {

			b.putString("DES_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getdesc().toString()));
			b.putString("CMT_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getCmt().toString()));
			b.putString("NAME_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getname().toString()));
		}
		b.putBoolean("RUTA_RC",true);
		b.putString("DES",util.DameTextoIdioma(this,vdesc_ra));
		b.putString("CMT",util.DameTextoIdioma(this,vcmt_ra));
		b.putString("NAME",util.DameTextoIdioma(this,vname_ra));
		sel.putExtras(b);
		startActivityForResult(sel,111);
	}
	private void inforutacargada(){
		util_desnivelFitcheroCargado();
		Intent sel = new Intent(this, Infoall.class);
		
		Bundle b = new Bundle();
		b.putString("nomruta",titulo1.getText().toString());
		// Marks the screen as showing a loaded route only while nothing is being recorded.
		b.putBoolean("RUTACARGADA",EstadoGrabarRuta==0);
		b.putString("horainicio",HI_infoRuta);
		b.putString("horafinal",HF_infoRuta);

		b.putString("Horaactual",TU_infoRuta);
		b.putString("Horaparcial",util.DameValorCampo("TP",infoRuta));
		b.putString("km",KM_infoRuta);
		b.putString("desp",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp));
		b.putString("desn",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn));
		b.putString("AI",AI_infoRuta);
		b.putString("AF",AF_infoRuta);
		b.putString("AMIN",AM_infoRuta);
		b.putInt("TIPO", 7);
		b.putString("AMAX",AX_infoRuta);
		b.putString("NOMBRERC",nombrefitselec);
		b.putString("DOSRUTAS","F");
		b.putBoolean("MODIFICAR",false);

		if (mListaCoordenada.size() > 0) {

			b.putString("DES_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getdesc().toString()));
			b.putString("CMT_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getCmt().toString()));
			b.putString("NAME_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getname().toString()));
		}
		b.putBoolean("RUTA_RC",true);
		b.putString("DES",util.DameTextoIdioma(this,vdesc_ra));
		b.putString("CMT",util.DameTextoIdioma(this,vcmt_ra));
		b.putString("NAME",util.DameTextoIdioma(this,vname_ra));

		b.putString("AMINVEL","0");
		b.putString("MAXVEL",VM_infoRuta);

		b.putString("AMINVEL_RC","0");
		b.putString("AMAXVEL_RC","0");
		
		b.putInt("TIPORUTA", tipoopcionesGps);
		sel.putExtras(b);
		// Started without a result, unlike the other info screens, which use request code 111.
		startActivity(sel);

	}

	private void VerInfoRutas(Boolean bclick){
		// The graph is reloaded only when the selected file changed. Otherwise the info screen
		// opens only on an explicit click.
		if (NomFichero.compareTo(NomFichero_ant)!=0){
			try {
				// The wait dialog is shown and cancelled only above API 10, so both calls use the
				// same guard.
				if (Build.VERSION.SDK_INT > 10) {
					esperar(getString(R.string.esperardatos1));
				}
				CargarGrafica(bclick, 0L);

			} catch (Exception ex) {
				ex.printStackTrace();
				if (Build.VERSION.SDK_INT > 10) {
					esperar0.cancel();
				}
			}

		}else{
			if (bclick){
				VerInformacionRutas();
			}
		}
	}

	/**
	 * Decision order: idle, with no file name, no loaded route and an empty track, gives a
	 * warning. Recording with a loaded track shows both routes. Otherwise recording shows the live
	 * route and idle shows the loaded one.
	 */
	private void VerInformacionRutas(){
		boolean bsalir=false;
		if (EstadoGrabarRuta==0 && NombreficheroGrabarRuta.compareTo("")==0 && !mi_servicio.RutaCargada){
			bsalir=false;
			if (mListaRecorrrido.size()<=0){
				aviso2();
				bsalir=true;
			}
		}
		if (EstadoGrabarRuta!=0 && mListaRecorrrido.size() > 0){
			infodosrutas();
			bsalir=true;
		}
		if (!bsalir){
			if (EstadoGrabarRuta!=0){

				inforuta();
			}else{
				inforutacargada();
			}
		}

	}

	private void infofichero(){
		// The file info screen opens only when a route with points is loaded.
		if (mListaCoordenada.size()>0) {
			Intent sel = new Intent(this, Infoxml.class);
			Bundle b = new Bundle();

			b.putString("DES", util.DameTextoIdioma(this, mListaCoordenada.get(0).getdesc().toString()));
			b.putString("CMT",  util.DameTextoIdioma(this, mListaCoordenada.get(0).getCmt().toString()));
			b.putString("NAME",  util.DameTextoIdioma(this, mListaCoordenada.get(0).getname().toString()));

			sel.putExtras(b);
			startActivity(sel);
		}
	}

	private void guardarruta(String vtes){
		try {
			String 		tiemposerfijo = "";
			String 		vkm = "";
			String 		vtiempo = "";
			String 		vhoratotal = "";
			String 		desniveldpOK = "0";
			String 		desniveldnOK = "0";
			String	 	desniveldp = "0.0";
			String 		desniveldn = "0.0";
			String 		vhorasinicio="";
			String 		vhorasfin="";
			String 		vhoratotal_gpx="";
			String 		vkm_gpx="";
			String 		vtiempo_gpx="";
			String 		vdescp="";
			String 		vdescn="";
			String 		vaminima="";
			String 		vamaxima="";
			String 		vai="";
			String 		vaf="";
			Integer tipoRuta=1;
		// Saves only in recording states 1 or 2 with a target file name; in any other state
		// nothing happens.
		if ((EstadoGrabarRuta==1  || EstadoGrabarRuta==2) && NombreficheroGrabarRuta.compareTo("")!=0){

			if (mi_servicio!=null && mi_servicio.cronometro!=null){
				vkm = mi_servicio.DameKm(false);
				if (mi_servicio.cronobici!=null) {
					vtiempo = mi_servicio.cronobici.DameTiempo();
				}
				vhoratotal=mi_servicio.cronometro.DameTiempo();

				desniveldp = desnivelpositivo();
				desniveldn = desnivelnegativo();

				tiemposerfijo = "<HI>" + mi_servicio.cronometro.DameFechaInicio() + "</HI>\n" +
						"<HF>" + mi_servicio.cronometro.DameFechaFin() + "</HF>\n" +
						"<TU>" + vhoratotal + "</TU>\n" +
						"<KM>" + vkm + "</KM>\n" +
						"<DP>" + desniveldp + "</DP>\n" +
						"<DN>" + desniveldn + "</DN>\n" +
						"<AI>" + mi_servicio.Damealtitud(mi_servicio.Altitud_ini) + "</AI>\n" +
						"<AF>" + mi_servicio.Damealtitud(mi_servicio.Altitud_fin) + "</AF>\n" +
						"<AM>" + mi_servicio.DameAlturaMinima() + "</AM>\n" +
						"<AX>" + mi_servicio.DameAlturaMaxima() + "</AX>\n" +
						"<TP>"+vtiempo+"</TP>";
			}

			// Checks that the distance parses as a number and falls back to "0.0" otherwise, so
			// the Double.valueOf calls when the database entry is created do not throw.
			try {
				double d = Double.valueOf(vkm);
			} catch (Exception e) {
				vkm = "0.0";
			}
			// Climb and descent are checked the same way, falling back to "0". The raw strings are
			// still written to the file header.
			try {
				double d = Double.valueOf(desniveldp);
				desniveldpOK = desniveldp;
			} catch (Exception e) {
				desniveldpOK = "0";
			}


			try {
				double d = Double.valueOf(desniveldn);
				desniveldnOK = desniveldn;
			} catch (Exception e) {
				desniveldnOK = "0";
			}

			// An empty vtes means save under the name chosen when recording started.
			String fic=vtes;
			if (vtes.compareTo("") == 0) {
				fic=NombreficheroGrabarRuta;
			}
			File f2 = new File(fic);

			// primero comprobamos la existencia del fichero...
			Integer vencontrado=0;
			String nomfichsinext=util.quitarext(f2.getName());

			// Adds a counter to the base name until the name is unused, e.g. ruta.gpx, then
			// ruta1.gpx, ruta2.gpx. The base name stays fixed, so counters never stack. New names
			// always go under GPX/<tipoopcionesGps>/, even when the first path pointed elsewhere.
			while (f2.exists()){
				vencontrado++;
				fic = Utilidades.DameDirectorioPrincipal(this) + "/GPX/"+tipoopcionesGps+"/" + nomfichsinext + vencontrado.toString() + ".gpx";
				f2 = new File(fic);
			}
			// en la base de datos el tiempo total lleva tambien el tiempo parcial
			String vhoratotal_db=vhoratotal;
			if (mi_servicio!=null) {
				vhorasinicio=mi_servicio.cronometro.DameFechaInicio();
				vhorasfin=mi_servicio.cronometro.DameFechaFin();
				vkm_gpx=mi_servicio.DameKm(false);
				vdescp=desnivelpositivo();
				vdescn=desnivelnegativo();
				vai=mi_servicio.Damealtitud(mi_servicio.Altitud_ini);
				vaf=mi_servicio.Damealtitud(mi_servicio.Altitud_fin);
				vaminima=mi_servicio.DameAlturaMinima();
				vamaxima=mi_servicio.DameAlturaMaxima();
				// The database keeps "total - partial" only when a partial time exists and is not
				// "00:00:00", e.g. "01:20:00 - 01:05:00". The GPX file gets the two times
				// separately.
				if (vtiempo.compareTo("") != 0 && vtiempo.compareTo("00:00:00")!=0) vhoratotal_db=vhoratotal + " - " + vtiempo;
				vhoratotal_gpx=vhoratotal;
				vtiempo_gpx=vtiempo;
			}
			Long id_route=null;
			if (fic.compareTo("")!=0){
				id_route=bd.crearEntrada_REALIZADAS(tipoopcionesGps,  Utilidades.DameDirectorioPrincipal(this) + "/GPX/"+tipoopcionesGps+"/" + f2.getName(),f2.getName(),Double.valueOf(vkm),Double.valueOf(desniveldpOK),Double.valueOf(desniveldnOK),vhoratotal_db,tipoRuta,"","","","",vtiempo);

				bd.duplicartablas_PARADAS(id_route);
			}
			boolean bgrabado=util.GuardarFichero(vtiempo_gpx,vhorasinicio,vhorasfin,vhoratotal_gpx,vkm_gpx,vdescp,vdescn,vai,vaf,vaminima,vamaxima,bd, fic, this.vname_ra, this.vcmt_ra,this.vdesc_ra,id_route);
			if (fic.compareTo("")!=0){
				// The PDI file is written only when markerPosi_ini is non-negative. It takes the
				// same base name as the GPX file, so a renamed route keeps its points.
				if (mi_servicio.markerPosi_ini >= 0) {
					String vpdi_file = Utilidades.DameDirectorioPrincipal(this) + "/PDI/" +tipoopcionesGps +"/" + util.quitarext(f2.getName());
					util.grabarPdi(bd, vpdi_file,this,util.quitarext(f2.getName()));
				}
				limpiarrutagrabada();
			}
			// The temporary tables are emptied only when the file was written. If the write fails,
			// the recorded data stays in the database.
			if (bgrabado){
				bd.vaciartabla("PARADAS_I");
				bd.vaciartabla("RUTA");
				bd.vaciartabla("PDI");
			}
			if (Build.VERSION.SDK_INT > 10) {
				if  (esperar0!=null){
					esperar0.cancel();
				}
			}
		}
		}catch (Exception ei){
			// Any failure during saving is logged as an incidence with a yyyyMMdd_HHmmss timestamp
			// and not rethrown.
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"guardarruta",ei.toString());
		}
	}

}
