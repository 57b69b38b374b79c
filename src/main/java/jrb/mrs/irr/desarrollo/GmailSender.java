package jrb.mrs.irr.desarrollo;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through SMTP with user and password, blocking until the server has
 * taken it (so call it from a background thread). The server is the static servidor:puerto,
 * read at each send. Port 465 uses SSL from the start, and any other port talks plain SMTP
 * (with AUTH when the server offers it).
 */
public class GmailSender extends Authenticator {

	public static String servidor = "smtp.gmail.com";
	public static int puerto = 465;
	// Milisegundos de espera para conectar y para cada respuesta del servidor
	private static final int tiempoespera = 30000;

	/**
	 * "" after a send that worked, otherwise the text of the failure. sendMail never throws.
	 */
	public String error = "";

	private String usuario;
	private String password;

	public GmailSender(String usuario, String password) {
		this.usuario = usuario;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(usuario, password);
	}

	/**
	 * Sends body as the text of a mail with the given subject, from sender to the one address in
	 * recipient.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipient) {
		error = "";
		try {
			Properties props = new Properties();
			props.setProperty("mail.transport.protocol", "smtp");
			props.setProperty("mail.smtp.host", servidor);
			props.setProperty("mail.smtp.port", String.valueOf(puerto));
			props.setProperty("mail.smtp.auth", "true");
			props.setProperty("mail.smtp.connectiontimeout", String.valueOf(tiempoespera));
			props.setProperty("mail.smtp.timeout", String.valueOf(tiempoespera));
			props.setProperty("mail.smtp.writetimeout", String.valueOf(tiempoespera));
			props.setProperty("mail.smtp.quitwait", "false");
			if (puerto == 465) {
				props.setProperty("mail.smtp.ssl.enable", "true");
			}
			// getInstance y no getDefaultInstance, para que cada envio use los valores actuales
			Session session = Session.getInstance(props, this);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender));
			message.setSender(new InternetAddress(sender));
			message.setSubject(subject, "UTF-8");
			message.setText(body, "UTF-8");
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			Transport.send(message);
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null) {
				error = e.getMessage();
			} else {
				error = e.toString();
			}
		}
	}
}
