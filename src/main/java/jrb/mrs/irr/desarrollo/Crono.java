package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stopwatch backed by a Chronometer. Estado is 1 while running and 2 while paused; the constructor
 * always starts it at 1.
 */
public class Crono {

    private long lastPause=0;
    private String  FechaInicio="";
    private String  Fechafin="";
    private String  Tiempopausa="";
    private  Integer Estado=0;
    private  Date    FechaInicioCancelado=null;
    private Chronometer myChronometer=null;



    public Crono(Context context) {
        myChronometer = new Chronometer(context);
        reiniciarCrono();   // Ponemos el crono a 0.
    }

    private String DameFecha(String formato) {
        // Devuelve la fecha actual con el formato indicado
        SimpleDateFormat Formato = new SimpleDateFormat(formato);
        Calendar vcalendario = Calendar.getInstance();
        vcalendario.setTimeInMillis(System.currentTimeMillis());
        return (Formato.format(vcalendario.getTime())); // Nos devolvemos la fecha formatea
    }

    /**
     * Whole seconds since the base, truncated. For example, 3,725,400 ms gives 1 h, 2 min and 5 s,
     * which returns 3725. Returns 0 only when Estado is 0.
     */
    public long Damesegundos() {
        // Vemos la diferencia de tiempo en milisegundos desde el inicio

        if ((Estado != 0) && (myChronometer != null)){
            long elapsedMillis = SystemClock.elapsedRealtime() - myChronometer.getBase();
            int vh=(int) (elapsedMillis / 3600000);
            int vm=(int) (elapsedMillis - vh*3600000) / 60000;
            int vs=(int) (elapsedMillis - vh*3600000 - vm*60000) / 1000 ;
            return(vh*3600+vm*60+vs);

        } else
            return (0);
    }



    public void  reiniciarCrono() {
           // Ponemos el contador a  cero
        Estado=1;
        FechaInicio=DameFecha("HH:mm:ss");
        FechaInicioCancelado=null;
        myChronometer.setBase(SystemClock.elapsedRealtime());
    }

    public void  ReasignaCrono(Date vfecha) {
      FechaInicioCancelado=vfecha;
    }



    /**
     * Only a running clock can pause. Tiempopausa is saved before Estado becomes 2, because once
     * paused DameTiempo returns Tiempopausa.
     */
    public void  PausarCrono() {
        if  (Estado==1)  {
             lastPause=SystemClock.elapsedRealtime();
             Tiempopausa=DameTiempo();  // Guardamos el tiempo a la pausa
             Estado=2;                  // Estado de pausado
             myChronometer.stop();
             Fechafin=DameFecha("HH:mm:ss");
          }
      }




    public void  IniciarCrono() {
        if ( myChronometer.getBase() == 0) { // No existe la propiedad base establecida
            myChronometer.setBase(SystemClock.elapsedRealtime()); //Inicializamos
         }
        // Moves the base forward by the paused span so the paused time is not counted. For
        // example, base 1000, paused at 5000 and resumed at 8000 gives base 4000. A running clock
        // keeps its base.
        if (Estado==2)
            myChronometer.setBase(myChronometer.getBase() + SystemClock.elapsedRealtime() - lastPause);
        lastPause=0;
        Estado=1;
        myChronometer.start();
       }



    public String DameTiempo() {

        if (Estado==0)
            return("");

        if (Estado==2)
            return(Tiempopausa);   // Si esta pausado


        // Elapsed time since the reassigned start. It is formatted in GMT so the difference reads
        // as a duration; 24 hours or more wraps back to 00.
        if (FechaInicioCancelado!=null) {
            // Si hemos cancelado tiempo
            try {
                Date vdatefin=new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", new Locale("ES"));
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                return(sdf.format(vdatefin.getTime()-FechaInicioCancelado.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return("****");
        }


        long elapsedMillis = SystemClock.elapsedRealtime() - myChronometer.getBase();
        int vh=(int) (elapsedMillis / 3600000);
        int vm=(int) (elapsedMillis - vh*3600000) / 60000;
        int vs=(int) (elapsedMillis - vh*3600000 - vm*60000) / 1000 ;

        return(DameNumerocorrecto(String.valueOf(vh))+":"+DameNumerocorrecto(String.valueOf(vm))+":"+DameNumerocorrecto(String.valueOf(vs)));
    }




    /**
     * Pads single digits to two, so "7" becomes "07" and "123" stays as it is.
     */
    public String DameNumerocorrecto(String vNumero) {
        // Nos devuelve el String correcto segun sea el numero
        if (vNumero.length()==1)
            return("0"+vNumero);
        else
            return(vNumero);
    }


    public String  DameFechaInicio() {
        return(FechaInicio);
     }

    public  void   SetFechaInicio(String vdato) {
        FechaInicio=vdato;
    }

    public  String   DameFechaFin() {
        return(Fechafin);
    }

}
