/*
 * Measures elapsed time with an Android Chronometer whose base is a SystemClock.elapsedRealtime
 * timestamp, while Estado tracks the state: 0 means never started, 1 running and 2 paused. The
 * chronometer is created lazily by verificarcrono or IniciarCrono and dropped by dejarnull, and
 * while it is missing the methods do nothing or return empty or zero values. Pausing stores the
 * formatted time in Tiempopausa, and resuming moves the base forward by the paused span.
 * ReasignaCrono makes DameTiempo measure wall-clock time from a given Date instead of reading the
 * chronometer.
 */
package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Crono2 {

    private long lastPause=0;
    private String  FechaInicio="";
    private String  Fechafin="";
    private String  Tiempopausa="";

    /**
     * Only reiniciarCrono, PausarCrono and IniciarCrono change this value, so it stays 0 until a
     * chronometer exists.
     */
    private  Integer Estado=0;
    /**
     * When this is set and the clock is running, DameTiempo reports the time since this Date
     * rather than the chronometer reading; reiniciarCrono clears it.
     */
    private  Date    FechaInicioCancelado=null;

    private Chronometer myChronometer=null;
    private Context vcontexto=null;

    public  Crono2(Context  valorcontext) {
        vcontexto=valorcontext;
    }





    /**
     * Returns an empty string while there is no chronometer, so FechaInicio or Fechafin stay empty
     * until one is created.
     */
    private String DameFecha(String formato) {
        // Devuelve la fecha actual con el formato indicado

        if (myChronometer==null)
            return("");

        SimpleDateFormat Formato = new SimpleDateFormat(formato);
        Calendar vcalendario = Calendar.getInstance();
        vcalendario.setTimeInMillis(System.currentTimeMillis());
        return (Formato.format(vcalendario.getTime())); // Nos devolvemos la  formatead
    }






    public void dejarnull() {
        myChronometer=null;
    }


    public void verificarcrono() {
        if (myChronometer==null) {
            // Creating the chronometer also zeroes it through reiniciarCrono, so counting starts
            // at this call.
            myChronometer=new Chronometer(vcontexto);
            reiniciarCrono();
        }
    }


    public void  reiniciarCrono() {
        // Ponemos el contador a  cero
        if (myChronometer!=null) {
            Estado = 1;
            FechaInicio = DameFecha("HH:mm:ss");
            FechaInicioCancelado = null;
            // A base equal to now means zero elapsed time; Fechafin is cleared so that
            // DameFechaFin stamps a fresh end time later.
            myChronometer.setBase(SystemClock.elapsedRealtime());
            Fechafin="";
        }
    }


    public void  ReasignaCrono(Date vfecha) {
        FechaInicioCancelado=vfecha;
    }



    public void  PausarCrono() {
        if ((Estado==1) && (myChronometer!=null))  {
            lastPause=SystemClock.elapsedRealtime();
            // The snapshot is taken before Estado becomes 2, because once paused DameTiempo only
            // returns Tiempopausa.
            Tiempopausa=DameTiempo();  // Guardamos el tiempo a la pausa
            Estado=2;                  // Estado de pausado
            myChronometer.stop();
            Fechafin=DameFecha("HH:mm:ss");
        }
    }




    public void  IniciarCrono() {
        // The first call creates and zeroes the clock. Later calls act only when paused, so
        // calling this while running does nothing.
        if (myChronometer==null) {
            myChronometer=new Chronometer(vcontexto);
            reiniciarCrono();
        }
        else {
            if (Estado == 2) {
                // Shifts the base past the pause. For example, base 1000, paused at 5000 and
                // resumed at 8000 gives base 4000, so the 3000 ms pause is not counted.
                myChronometer.setBase(myChronometer.getBase() + SystemClock.elapsedRealtime() - lastPause);
                lastPause = 0;
                Estado = 1;
                myChronometer.start();
            }
        }
    }


    public String DameTiempo() {
        if ((Estado==0) || (myChronometer==null))
            return("00:00:00");

        if (Estado==2)
            return(Tiempopausa);   // Si esta pausado


        if (FechaInicioCancelado!=null) {
            // Si hemos cancelado tiempo
            try {
                Date vdatefin=new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", new Locale("ES"));
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                // The span in milliseconds is formatted as a GMT time of day, so 3,725,000 ms
                // shows 01:02:05. Spans of 24 hours or more wrap around.
                return(sdf.format(vdatefin.getTime()-FechaInicioCancelado.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached only when the formatting above throws.
            return("****");
        }


        long elapsedMillis = SystemClock.elapsedRealtime() - myChronometer.getBase();

        // Splits the elapsed milliseconds into parts. For example, 3,725,400 ms gives 1 h, 2 min
        // and 5 s, shown as "01:02:05"; an hour count of 100 or more prints three digits.
        int vh=(int) (elapsedMillis / 3600000);
        int vm=(int) (elapsedMillis - vh*3600000) / 60000;
        int vs=(int) (elapsedMillis - vh*3600000 - vm*60000) / 1000 ;

        return(DameNumerocorrecto(String.valueOf(vh))+":"+DameNumerocorrecto(String.valueOf(vm))+":"+DameNumerocorrecto(String.valueOf(vs)));

    }


    public long Damesegundos() {
        // Vemos la diferencia de tiempo en milisegundos desde el inicio

       long vdiferencia=0;
       int vh=0, vm=0,vs=0;

        if ((Estado==0) || (myChronometer==null))
            return(0);


        vdiferencia=SystemClock.elapsedRealtime() -myChronometer.getBase();

        // A zero or negative difference leaves every part at 0, so the method returns 0.
        if (vdiferencia>0)
           vh=(int) (vdiferencia / 3600000);

        if ((vdiferencia-vh)>0)
            vm=(int) (vdiferencia- (vh*3600000)) / 60000;

        vdiferencia=vdiferencia-(3600000*vh)-(60000*vm);
        if (vdiferencia>0)
            vs=(int) vdiferencia/1000;

        // Gives whole elapsed seconds; 3,725,400 ms returns 3600 + 120 + 5 = 3725.
        return(vh*3600+vm*60+vs);
    }


    /**
     * Adds a leading zero only to one-character strings: "5" becomes "05" and "12" stays "12".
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
        // The end time is stamped on the first read if no pause has set it; it stays empty while
        // there is no chronometer.
        if (Fechafin.compareTo("")==0)
            Fechafin=DameFecha("HH:mm:ss");
        return(Fechafin);
    }

}
