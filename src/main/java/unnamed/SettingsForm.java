/*
 * Builds the POP3 account forms and reads back what the user typed, through static fields that
 * hold the current form and its text fields. Each create method replaces the form and the fields
 * it builds. The getters and isValid read whichever fields were last built, so they must only be
 * called after a form that contains those fields.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class SettingsForm
{
	private static Form form;
	private static TextField userNameField;
	private static TextField passwordField;
	private static TextField serverField;
	private static TextField emailField;
	private static TextField displayNameField;
	
	/**
	 * When true, the display-name field is laid out to force a line break after it.
	 */
	public static boolean useLayout = true;
	
	public static final Form createForm(boolean refresh, boolean withDisplayName)
	{
		// Without refresh, the cached form is returned as it is, and withDisplayName is ignored.
		if (form == null || refresh) 
		{
			form = new Form("Pop3 settings");
			
			emailField = new TextField("Email address", "", 40, TextField.EMAILADDR);
			form.append(emailField);

			if (withDisplayName)
			{
				// The maximum length here is 20, smaller than the 40 used by the other fields.
				displayNameField = new TextField("Display name", "", 20, TextField.ANY);
				if (useLayout) displayNameField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
				form.append(displayNameField);
			}

			userNameField = new TextField("User name", "", 40, TextField.ANY);
			form.append(userNameField);
				
			passwordField = new TextField("Password", "", 40, TextField.PASSWORD);
			form.append(passwordField);
			
			serverField = new TextField("Pop3 server", "", 40, TextField.ANY);
			form.append(serverField);
		}
		
		return form;
	}
	
	/**
	 * Builds a form prefilled with stored values and always replaces the cached form. A null
	 * displayName leaves out the display-name field.
	 */
	public static final Form createForm(String email, String userName, String displayName, String password, String server)
	{
		form = new Form("Pop3 settings");
		
		userNameField = new TextField("User name", userName, 40, TextField.ANY);
		form.append(userNameField);
		
		passwordField = new TextField("POP3 password", password, 40, TextField.PASSWORD);
		form.append(passwordField);
		
		serverField = new TextField("Pop3 server", server, 40, TextField.ANY);
		form.append(serverField);

		emailField = new TextField("Email address", email, 40, TextField.EMAILADDR);
		form.append(emailField);
		
		if (displayName != null)
		{
			// Cuts the name to 19 characters so it fits the field's 20-character maximum, since
			// TextField rejects initial text longer than its maximum size.
			if (displayName.length() > 19) displayName = displayName.substring(0, 19);
			
			displayNameField = new TextField("Display name", displayName, 20, TextField.ANY);
			if (useLayout) displayNameField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			form.append(displayNameField);
		}
		
		return form;
	}
	
	public static final Form createSetupForm()
	{
		// Only email and password fields are built here. The user-name and server fields, which
		// isValid and the other getters read, come only from the createForm methods.
		form = new Form("Set-up");
		
		emailField = new TextField("Email address", "", 40, TextField.EMAILADDR);
		form.append(emailField);

		passwordField = new TextField("POP3 password", "", 40, TextField.PASSWORD);
		form.append(passwordField);
		
		return form;
	}
	
	public static final boolean isValid()
	{
		// The email must contain "@". The server must contain "."; for example, "pop.example.com"
		// passes and "localhost" fails. The user name and password only need to be non-empty.
		if (getEmail().length() == 0 || getEmail().indexOf("@") == -1) return false;
		if (getUserName().length() == 0) return false;
		if (getPassword().length() == 0) return false;
		if (getServer().length() == 0 || getServer().indexOf(".") == -1) return false;
		return true;
	}
	
	public static final Form getForm() { return form; }
	
	/**
	 * Lower-cased on every read, so the value passed to isValid and to callers is case-folded.
	 */
	public static final String getEmail() { return emailField.getString().toLowerCase(); }
	public static final String getUserName() { return userNameField.getString(); }
	public static final String getPassword() { return passwordField.getString(); }
	public static final String getServer() { return serverField.getString(); }
	
	/**
	 * Throws NullPointerException if no form with a display-name field has been built yet.
	 */
	public static final String getDisplayName() { return displayNameField.getString(); }
}
