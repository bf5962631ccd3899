/*
 * A mobile mail client controller for a MIDP device. start() reads device and application
 * properties, opens the service connection, loads stored credentials, folders, contacts, settings
 * and photos, and then shows the welcome screen. Every screen sends its commands to commandAction,
 * and handleCommand either answers at once or shows a progress form and starts a thread whose
 * run() does network work chosen by lastCommand. The two paths share the folder, contact, account
 * and settings state, and saveAll writes that state back to storage. start() must run before any
 * command arrives, because it sets display, storage and settings.
 */
package unnamed;

import com.nc.mail.Msg;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Holds all screens and session state in fields and acts as the command listener for every screen
 * it builds. It is also the Runnable that handleCommand starts on a new thread for network tasks,
 * so run() and the UI thread work on the same fields.
 */
public final class MailApp implements CommandListener, Runnable {

  /**
   * Only the MIDlet is kept here. The display, storage and service are set up later, in start().
   */
  public MailApp(MIDlet midlet) {
    this.midlet = midlet;
  }

  /**
   * The paused branch only redraws the main menu, and the full setup below runs when paused is
   * false. pause() sets paused and start does not clear it, so each start after a pause takes the
   * short path.
   */
  public final void start() throws MIDletStateChangeException {
    if (paused) {
      showMainMenu();
    } else {
      display = Display.getDisplay(midlet);
      System.out.println("Loading Swoop!");
      String x = System.getProperty("microedition.profiles");
      // midp2 decides whether MIDP 2.0 calls are used, such as setLayout, setSelectCommand,
      // setFitPolicy and full screen mode. It is also copied into SettingsForm so that class lays
      // out its own items the same way.
      midp2 = x != null && x.indexOf("MIDP-2.0") != -1;
      SettingsForm.useLayout = midp2;
      x = System.getProperty("supports.video.capture");
      cameraSupported = x != null && x.equals("true");
      mailService = ServerConnector.connect();
      gatewayUrl = readAppProperty("gateway");
      String gateway = readAppProperty("gatewayHost");
      String gatewayPort = readAppProperty("gatewayPort");
      // With no gatewayHost property, a fixed host and port are used. When gatewayHost is set,
      // gatewayPort must also be a number, because it is parsed below outside the try block.
      if (gateway == null) {
        gateway = "203.0.113.10";
        gatewayPort = "8205";
      }
      demoMode = readAppProperty("demo") != null;
      ServerConnector.setDebug(false);
      // A gateway property leaves mailService null. Without one, the connector is built from the
      // host and port and replaces the one made by the earlier connect() call.
      if (gatewayUrl != null) {
        mailService = null;
      } else {
        mailService = ServerConnector.connect(gateway, Integer.parseInt(gatewayPort));
      }
      // Any Throwable while loading storage is printed and startup goes on with whatever was
      // loaded, so the fields keep their initial values: empty folders, id and PIN of -1.
      try {
        storage = AppStorage.open();
        String uidText = storage.uidText;
        String pinText = storage.pinText;
        byte[] folderBytes = storage.folderBytes;
        byte[] contactBytes = storage.contactBytes;
        // Stored credentials and folders are restored only when an account id was saved. The PIN
        // text must then parse as a long as well.
        if(uidText != null) {
          accountId = Long.parseLong(uidText);
          accountPin = Long.parseLong(pinText);
          if(folderBytes != null) {
            folders = MessageCodec.decodeMatrix(folderBytes);
          }
          if(contactBytes != null) {
            contacts = MessageCodec.decodeList(contactBytes);
          }
        }
        String appUid = readAppProperty("UID");
        String appPin = readAppProperty("PIN");
        // The UID and PIN properties, when present, replace the stored credentials.
        if(appUid != null) {
          accountId = Long.parseLong(appUid);
          accountPin = Long.parseLong(appPin);
          loggedIn = true;
        }
        settings = storage.settingsTable;
        // loggedIn depends on the "auth" key. persist writes that key while loggedIn is true, and
        // a matching PIN also sets it.
        loggedIn = settings.get("auth") != null;
        // Accounts are stored as "acc.0", "acc.1" and so on, and reading stops at the first
        // missing index. With acc.0 and acc.1 stored, the loop adds two addresses, then reads
        // acc.2, gets null and ends. i is incremented in the body before the update expression
        // reads the next key.
        String s = (String)settings.get("acc." + 0);
        for(int i = 0; s != null; s = (String)settings.get("acc." + i)) {
          accounts.addElement(s);
          i++;
        }

        PhotoStore.loadPhotos();
        photos = PhotoStore.getPhotos();
        int c = photos.size();
        // nextPhotoId ends at the lowest record id found, starting from -1. New photos take
        // --nextPhotoId, so ids keep falling below the existing ones. Stored ids -2 and -5 leave
        // it at -5, and the next photo gets -6.
        for(int i = 0; i < c; i++) {
          PhotoRecord rec = (PhotoRecord) photos.elementAt(i);
          int id = rec.recordId;
          if(id < nextPhotoId) {
            nextPhotoId = id;
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
        System.err.println("Error accessing database");
      }
      // The "sk" key holds the Sockets connection choice from the settings form and is passed to
      // ServerConnector.setDebug. The "mib" key turns on the several-mailbox view.
      boolean useSockets = settings.get("sk") != null;
      ServerConnector.setDebug(useSockets);
      multiBox = settings.get("mib") != null;
      showWelcome();
      // The camera canvas runs on its own thread. If building or starting it throws, camera
      // support is turned off, and the main menu then drops the Photo message row.
      if(cameraSupported) {
        try {
          photoCanvas = new CameraCanvas();
          photoCanvas.setCommandListener(this);
          photoCanvas.addCommand(backToMenu);
          photoCanvas.addCommand(captureCmd);
          Thread t = new Thread(photoCanvas);
          t.start();
        } catch (Throwable err) {
          cameraSupported = false;
        }
      }
    }
  }

  /**
   * Only sets the flag and closes the update checker connection. Data is written on shutdown and
   * after each change, not here.
   */
  public final void pause() {
    paused = true;
    UpdateChecker.closeConnection();
  }

  /**
   * Data is saved and storage closed only when storage was opened. notifyDestroyed is called in
   * both cases.
   */
  public final void shutdown(boolean unconditional) {
    if (storage != null) {
      saveAll();
      storage.close();
      UpdateChecker.closeConnection();
    }
    midlet.notifyDestroyed();
  }

  /**
   * Every command passes through here. Any Throwable from handleCommand, such as a failed cast or
   * a PIN that does not parse, becomes an error alert over the screen that sent the command.
   */
  public final void commandAction(Command cmd, Displayable d) {
    try {
      handleCommand(cmd, d);
    } catch (Throwable e) {
      showError(e);
    }
  }

  /**
   * Commands are matched by object identity, because several share a label such as "OK", "Back" or
   * "Open". A branch either finishes the work on the UI thread or sets runTask, and runTask leads
   * to the progress form and the run() thread at the end of this method.
   */
  public final void handleCommand(Command e, Displayable d) {
    currentDisplayable = d;
    String label = e.getLabel();
    // An empty label is not used by any command declared in this class. On the splash canvas it
    // acts as okLogin. On the main list under MIDP 1.0 it acts as openCmd. Anywhere else it is
    // ignored, since MIDP 2.0 lists deliver their own select command.
    if(label.length() == 0) {
      if(d != null && d instanceof SplashCanvas) {
        e = okLogin;
      } else {
        if(midp2 || d != mainList) {
          return;
        }
        e = openCmd;
      }
    }
    // commands that are not fully handled here go on to the background task in run()
    boolean runTask = false;
    if(e == exitCmd || e == declineLicenseNo) {
      shutdown(true);
    } else if(e == okLogin) {
      // A PIN of -1 means no account exists yet, so setup starts. A known account that is not
      // logged in asks for the PIN. Otherwise the main menu opens.
      if(accountPin == -1L) {
        showEmailSetup();
      } else if(!loggedIn) {
        showPinForm();
      } else {
        showMainMenu();
      }
    } else if(e == backCmd) {
      showWelcome();
    } else if(e == registerCmd) {
      showLicense();
    } else if(e == okEmailEntry) {
      String email = emailField.getString();
      String pin = pinField.getString();
      // The email must be non-empty and contain '@', and the PIN must be non-empty. A bad entry
      // plays the error sound and leaves the form shown. A good entry goes on to run(), which gets
      // the account id from the service using this email and PIN.
      if(email.length() == 0 || pin.length() == 0 || email.indexOf("@") == -1) {
        AlertType.ERROR.playSound(display);
        return;
      }
      runTask = true;
    } else if(e == loginAccount) {
      showEmailEntry();
    } else if(e == loginCmd || e == okPin) {
      // The typed PIN is checked locally against the stored one. An empty or non-numeric field
      // throws from parseLong, and commandAction reports it. A match stores "auth" so the next
      // start skips the PIN form, and a mismatch rebuilds the PIN form.
      if(accountPin != -1L && accountId != -1L && pinField != null) {
        long pin = Long.parseLong(pinField.getString());
        if(pin == accountPin) {
          settings.put("auth", "1");
          saveAll();
          showMainMenu();
        } else {
          showPinForm();
        }
      } else {
        showAccountForm();
      }
    } else if(e == yesUpdate) {
      // platformRequest returns true when the MIDlet must exit before the platform can fetch the
      // update. In that case the app shuts down, after saveAll has already run. Otherwise the menu
      // comes back.
      String jadUrl = UpdateChecker.getJadUrl();
      try {
        saveAll();
        boolean ok = midlet.platformRequest(jadUrl);
        if(ok) {
          shutdown(true);
        } else {
          showMainMenu();
        }
      } catch (ConnectionNotFoundException e1) {
        showErrorAlert("Request failed - cause=" + e1.getMessage());
      }
    } else if(e == backToMenu || e == noUpdate) {
      // A known account returns to the main menu, and an unknown one goes to the account form.
      if(accountPin != -1L && accountId != -1L) {
        showMainMenu();
      } else {
        showAccountForm();
      }
    } else if(e == addressBookCmd) {
      showAddressBook();
    } else if(e == openCmd) {
      forwarding = false;
      List mainMenu = (List) d;
      int selected = mainMenu.getSelectedIndex();
      if(selected == -1) {
        return;
      }
      // When the Photo message row is missing (no camera, or a camera that is not ready outside
      // demo mode), the menu has six rows. Rows from 4 upward are shifted up by one to match the
      // seven cases below. For example, "Images" at row 4 becomes case 5, and Settings at row 5
      // becomes case 6.
      if(!cameraSupported) {
        if(selected >= 4) {
          selected++;
        }
      } else {
        if(!demoMode && !photoCanvas.isReady()) {
          if(selected >= 4) {
            selected++;
          }
        }
      }
      switch(selected) {
      // Case 0 opens the per-account inboxes only when several mailboxes are on and accounts
      // exist. Otherwise it falls through, and folderIndex becomes 0, the inbox.
      case 0:
        if(settings.get("mib") != null && accounts.size() > 0) {
          multiBox = true;
          folderIndex = FOLDER_INBOX;
          showInboxes();
          break;
        }

      case 1:

      case 2:
        // folderIndex is the folder number for rows 0 to 2: inbox, outbox or sent items. An empty
        // folder plays the error sound and rebuilds the menu instead of opening an empty list.
        multiBox = false;
        folderIndex = selected;
        if(folders[selected].size() == 0) {
          AlertType.ERROR.playSound(display);
          showMainMenu();
        } else {
          showMessageList(folderNames[selected], folders[selected], false);
        }
        break;
      case 3:
        // Clearing pendingImage and fromChoice makes the new message a plain text mail with no
        // photo.
        pendingImage = null;
        fromChoice = null;
        showMailToOptions();
        break;
      case 4:
        // The camera opens only with more than 5000 bytes free, or when the free space reads 0,
        // which hasSpaceFor also lets through.
        if(hasSpaceFor(5000)) {
          if(demoMode || photoCanvas.isReady()) {
            display.setCurrent(photoCanvas);
            CameraCanvas.startCapture();
          } else {
            AlertType.ERROR.playSound(display);
            showAlert("Photo options",  "Your device does not appear to support this feature. Reason: " + photoCanvas.getErrorMessage());
          }
        } else {
          showAlert("Low on storage", lowStorageMsg);
        }
        break;
      case 5:
        if(photos.size() > 0) {
          showPhotos();
        } else {
          AlertType.ERROR.playSound(display);
        }
        break;
      case 6:
        showSettings();
        break;
      }
    } else if(e == openAccountCmd) {
      // The inbox list has one row per account and a last row for mail addressed to none of them.
      // An index equal to accounts.size() is that last row, and a null selectedAccount remembers
      // it for the back and delete paths.
      List accountList = (List) d;
      int index = accountList.getSelectedIndex();
      if(index == -1) {
        return;
      }
      if(index == accounts.size()) {
        Vector others = messagesNotFromAccounts();
        selectedAccount = null;
        showMessageList("Misc", others, false);
      } else {
        selectedAccount = (String) accounts.elementAt(index);
        Vector filtered = messagesFor(selectedAccount);
        showMessageList(shortAccountName(selectedAccount), filtered, false);
      }
    } else if(e == backInboxes) {
      showInboxes();
    } else if(e == backMessages) {
      // Rebuilds the same filtered view the user came from, because the message screen only keeps
      // selectedAccount.
      if(selectedAccount == null) {
        Vector others = messagesNotFromAccounts();
        selectedAccount = null;
        showMessageList("Misc", others, false);
      } else {
        Vector filtered = messagesFor(selectedAccount);
        showMessageList(shortAccountName(selectedAccount), filtered, false);
      }
    } else if(e == emptyFolder) {
      // Photos belonging to messages are deleted unless the folder shown is Sent items, and
      // deleteImagesOf itself acts only when the "di" setting is on. In the several-mailbox view
      // the list is a filtered copy, so each message is also removed from the real inbox by id.
      // The single-folder case swaps in a new empty Vector.
      int msgc = currentMessages.size();
      for(int i = 0; i < msgc; i++) {
        Msg msg = (Msg) currentMessages.elementAt(i);
        if(currentMessages != folders[FOLDER_SENT]) {
          deleteImagesOf(msg);
        }
        if(multiBox) {
          removeFromInbox(msg.getMessageId());
        }
      }
      if(!multiBox) {
        folders[folderIndex] = new Vector();
      }
      try {
        PhotoStore.savePhotos(photos);
      }
      catch (Throwable err) {}
      saveAll();
      if(multiBox) {
        showInboxes();
      } else {
        showMainMenu();
      }
    } else if(e == backMsgCmd) {
      showMessageList(folderNames[folderIndex], folders[folderIndex], false);
    } else if(e == deleteMultipleCmd) {
      showMessageList(folderNames[folderIndex] + " - delete", folders[folderIndex], true);
    } else if(e == deleteMsgCmd) {
      // Each removal shifts later elements down by one, so n counts removals and i - n is the
      // current position. With rows 1 and 3 checked, element 1 is removed first, and then row 3 is
      // found at 3 - 1 = 2. Row i must match element i of currentMessages, which showMessageList
      // keeps true.
      List msgList = (List) d;
      boolean selectedFlags[] = new boolean[msgList.size()];
      msgList.getSelectedFlags(selectedFlags);
      boolean needsSave = false;
      for(int n = 0, i = 0; i < selectedFlags.length; i++) {
        if(selectedFlags[i]) {
          int idx = i - n;
          needsSave = true;
          Msg msg = (Msg) currentMessages.elementAt(idx);
          if(currentMessages != folders[FOLDER_SENT]) {
            deleteImagesOf(msg);
          }
          currentMessages.removeElementAt(idx);
          if(multiBox) {
            removeFromInbox(msg.getMessageId());
          }
          n++;
        }
      }
      // Photos and folders are written only when something was removed. An emptied list leads back
      // to the inboxes or the main menu.
      if(needsSave) {
        try {
          PhotoStore.savePhotos(photos);
        }
        catch (Throwable err) {
          err.printStackTrace();
        }
        saveAll();
      }
      if(currentMessages.size() > 0) {
        showMessageList(listTitle(), currentMessages, false);
      } else {
        if(multiBox) {
          showInboxes();
        } else {
          showMainMenu();
        }
      }
    } else if(e == deleteCurrentCmd) {
      // This command is added only while viewing the inbox, so the message is removed from the
      // inbox by id in both modes. The list shown afterwards is rebuilt from the inbox.
      deleteImagesOf(currentMessage);
      removeFromInbox(currentMessage.getMessageId());
      if(multiBox) {
        Vector filtered = selectedAccount == null ? messagesNotFromAccounts() : messagesFor(selectedAccount);
        showMessageList(listTitle(), filtered, false);
      } else {
        showMessageList(folderNames[FOLDER_INBOX], folders[FOLDER_INBOX], false);
      }
      saveAll();
    } else if(e == readMessage || e == deleteReadCmd) {
      replying = forwarding = false;
      List msgList = (List) d;
      int selected = msgList.getSelectedIndex();
      if(selected == -1) {
        AlertType.ERROR.playSound(display);
      } else if(e == deleteReadCmd) {
        // The selected row indexes currentMessages directly. In the several-mailbox view that
        // Vector is a filtered copy, so the message is also removed from the inbox by id.
        Msg msg = (Msg) currentMessages.elementAt(selected);
        if(currentMessages != folders[FOLDER_SENT]) {
          deleteImagesOf(msg);
        }
        currentMessages.removeElementAt(selected);
        if(multiBox) {
          removeFromInbox(msg.getMessageId());
        }
        if(currentMessages.size() > 0) {
          showMessageList(listTitle(), currentMessages, false);
        } else {
          if(multiBox) {
            showInboxes();
          } else {
            showMainMenu();
          }
        }
        saveAll();
      } else {
        currentIndex = selected;
        currentMessage = (Msg) currentMessages.elementAt(currentIndex);
        // A downloaded body is shown at once. A null body means it has not been fetched, so run()
        // downloads it.
        if(currentMessage.getBody() != null) {
          // An id of 1 marks a message whose attachment list holds local photo record ids.
          // The form is "ids!name:size;...", and parseImageIds reads the part before the '!'.
          boolean hasImages = currentMessage.getId() == 1;
          Image images[] = null;
          if(hasImages) {
            Vector attachments = parseImageIds(currentMessage.getAttachments());
            int ac = attachments.size();
            images = new Image[ac];
            // Each photo id is looked up in the photo store. A missing record shows the clip icon
            // in its place, and a decode error is printed.
            for(int o = 0; o < ac; o++) {
              try {
                Integer aid = (Integer) attachments.elementAt(o);
                PhotoRecord rec = PhotoStore.findPhoto(aid.intValue());
                if(rec != null) {
                  byte bytes[] = rec.data;
                  images[o] = Image.createImage(bytes, 0, bytes.length);
                } else {
                  images[o] = IconCache.clip;
                }
              } catch (Exception x) {
                x.printStackTrace();
              }
            }
          }
          showMessageDetail(currentMessage, images);
        } else {
          // body not downloaded yet
          runTask = true;
        }
      }
    } else if(e == replyCmd || e == replyAllCmd || e == forwardCmd) {
      // Replies and forwards need more than 500 bytes free, or a reading of 0. A forward first
      // asks for recipients. A reply goes straight to the compose box addressed to the sender.
      if(hasSpace()) {
        replyAll = e == replyAllCmd;
        replying = e == replyCmd;
        forwarding = e == forwardCmd;
        if(forwarding) {
          showMailToOptions();
        } else {
          startCompose();
        }
      } else {
        showAlert("Low on storage", lowStorageMsg);
      }
    } else if(e == composeCmd || e == sendNowAddrCmd) {
      List contactList = (List) d;
      boolean selected[] = new boolean[contactList.size()];
      contactList.getSelectedFlags(selected);
      boolean hasRecipients = false;
      recipients = "";
      // Checked contacts are joined with a trailing ';', so two checks give "a@x;b@y;". With
      // nothing checked the error sound plays and nothing else happens.
      for(int i = 0; i < selected.length; i++) {
        if(selected[i]) {
          hasRecipients = true;
          recipients += contactList.getString(i) + ";";
        }
      }
      if(!hasRecipients) {
        AlertType.ERROR.playSound(display);
        return;
      }
      if(!hasSpace()) {
        showAlert("Low on storage", lowStorageMsg);
        return;
      }
      // A forward is queued at once with the checked recipients. Only sendNowAddrCmd, which the
      // address book offers while forwarding, goes on to run() and sends the outbox.
      if(!forwarding) {
        showComposeForm();
      } else {
        sendMessage();
      }
      if(e != sendNowAddrCmd) {
        return;
      }
      runTask = true;
    } else if(e == okEmailTo) {
      recipients = addressField.getString();
      // The typed address must pass isValidEmail. Then it either opens the compose form or, when
      // forwarding, queues the forward without sending.
      if(!isValidEmail(recipients)) {
        AlertType.ERROR.playSound(display);
        return;
      }
      if(!forwarding) {
        showComposeForm();
        return;
      } else {
        sendMessage();
        return;
      }
    } else if(e == okMailToOptions) {
      List mailToList = (List) d;
      int option = mailToList.getSelectedIndex();
      // Row 0 asks for a typed address and row 1 opens the address book.
      switch (option) {
      case 0:
        showNewEmailForm();
        break;
      case 1:
        showAddressBook();
        break;
      }
    } else if(e == saveDraftCmd) {
      // sendLimit is -1 after startCompose or showComposeForm. Then Save queues the message in the
      // outbox without sending it, and any other value only plays the error sound.
      if(sendLimit != -1) {
        AlertType.ERROR.playSound(display);
        return;
      } else {
        sendMessage();
      }
    } else if(e == sendNowCmd) {
      // The message is queued first, so run() sends it along with the rest of the outbox.
      sendMessage();
      runTask = true;
    } else if(e == addContactCmd) {
      String from = currentMessage.getFrom();
      if(from != null) {
        // A sender is added only if it is a single address (no ';') and not already in the book,
        // compared without case.
        if(from.indexOf(";") == -1 && !isInAddressBook(from)) {
          contacts.addElement(from);
          saveAll();
        } else {
          AlertType.ERROR.playSound(display);
        }
      }
    } else if(e == addContactFromList) {
      showNewContactForm();
    } else if(e == okNewContact) {
      String email = addressField.getString();
      // The new contact needs '@' and '.' somewhere in it. Unlike isValidEmail, their order is not
      // checked.
      if(email.length() == 0 || email.indexOf("@") == -1 || email.indexOf(".") == -1) {
        AlertType.ERROR.playSound(display);
        return;
      }
      contacts.addElement(email);
      saveAll();
      showAddressBook();
    } else if(e == deleteContact) {
      List contactList = (List) d;
      boolean selected[] = new boolean[contactList.size()];
      contactList.getSelectedFlags(selected);
      boolean needsSave = false;
      // Same shifting index as the message delete: each removal moves later contacts down by one,
      // so i - n is the current position.
      for(int n = 0, i = 0; i < selected.length; i++) {
        if(selected[i]) {
          int idx = i - n;
          needsSave = true;
          contacts.removeElementAt(idx);
          n++;
        }
      }
      if(needsSave) {
        saveAll();
      }
      showAddressBook();
    } else if(e == captureCmd) {
      // The canvas is given this controller. showNewPhoto is the public method here that takes the
      // captured bytes, image and format.
      photoCanvas.requestSnapshot(this);
    } else if(e == backPhotoCmd) {
      // Returning from a new photo starts a fresh thread on the canvas, as start() did.
      display.setCurrent(photoCanvas);
      Thread t = new Thread(photoCanvas);
      t.start();
    } else if(e == saveCmd) {
      showSavePhoto();
    } else if (e == emailCmd) {
      showMailToOptions();
    } else if(e == okSavePhoto) {
      // The new record takes the next lower id and goes to the head of the list before the list is
      // saved. If saving fails, an alert is shown and the flow stops. Otherwise the mail-to
      // options follow, and pendingImage still holds the bytes for the compose form.
      CameraCanvas.stopCapture();
      photoName = photoNameField.getString();
      currentPhoto = new PhotoRecord();
      // A new photo takes the next lower id and goes to the head of the list.
      currentPhoto.recordId = --nextPhotoId;
      currentPhoto.name = photoName;
      currentPhoto.data = pendingImage;
      currentPhoto.size = pendingImage.length;
      currentPhoto.jpeg = imageFormat.equals("jpeg");
      photos.insertElementAt(currentPhoto, 0);
      try {
        PhotoStore.savePhotos(photos);
      } catch (Exception ex) {
        showAlert("Storage error", ex.getMessage());
        return;
      }
      showMailToOptions();
    } else if(e == cancelSave) {
      showMainMenu();
    } else if(e == openPhotoCmd || e == deletePhotoCmd) {
      try {
        List photoList = (List) d;
        int index = photoList.getSelectedIndex();
        if(index == -1) {
          AlertType.ERROR.playSound(display);
          return;
        }
        // Deleting removes the row by its index in photos, saves the list and redraws it.
        if(e == deletePhotoCmd) {
          photos.removeElementAt(index);
          PhotoStore.savePhotos(photos);
          showPhotos();
          return;
        }
        // The record is looked up again by id in the photo store and that copy's data is used.
        // currentPhoto and pendingImage are set so "Email to" can attach this photo to a new
        // message.
        PhotoRecord rec = (PhotoRecord) photos.elementAt(index);
        int id = rec.recordId;
        PhotoRecord full = PhotoStore.findPhoto(id);
        if(full == null) {
          throw new Exception("Unable to locate image num " + id);
        }
        byte bytes[] = full.data;
        if(bytes == null) {
          throw new Exception("Image data not found for " + id);
        }
        Displayable photoDisplay = buildImageForm("My Photos", Image.createImage(bytes, 0, bytes.length), full.name);
        photoDisplay.setCommandListener(this);
        photoDisplay.addCommand(backPhotoList);
        photoDisplay.addCommand(emailPhotoCmd);
        currentPhoto = full;
        pendingImage = bytes;
        display.setCurrent(photoDisplay);
      } catch (Exception ex) {
        showAlert("Storage error", ex.getMessage());
      }
    } else if (e == backPhotoList) {
      showPhotos();
    } else if (e == emailPhotoCmd) {
      showMailToOptions();
    } else if (e == renameCmd) {
      List list = (List) d;
      int selected = list.getSelectedIndex();
      if(selected == -1) {
        AlertType.ERROR.playSound(display);
        return;
      }
      // The selected row indexes photos directly, since showPhotos builds its rows in list order.
      currentPhoto = (PhotoRecord) photos.elementAt(selected);
      try {
        showRenamePhoto();
      } catch (Exception ex) {
        showAlert("Storage error", ex.getMessage());
      }
    } else if(e == okRename) {
      String name = photoNameField.getString();
      currentPhoto.name = name;
      try {
        PhotoStore.savePhotos(photos);
      } catch (Exception err) {
        showAlert("Storage error", err.getMessage());
      }
      showPhotos();
    } else if (e == saveSettingsCmd) {
      // The form items are read by position 0 to 5, in the order showSettings appends them.
      // Changing that order breaks these casts. For each choice, index 1 stores the key with "1"
      // and index 0 removes it, so only the key's presence counts.
      Form settingsForm = (Form) d;
      ChoiceGroup multiFolderChoice = (ChoiceGroup) settingsForm.get(0);
      if(multiFolderChoice.getSelectedIndex() == 1) {
        settings.put("mib", "1");
      } else {
        settings.remove("mib");
      }
      ChoiceGroup displayChoice = (ChoiceGroup) settingsForm.get(1);
      if(displayChoice.getSelectedIndex() == 1) {
        settings.put("dk", "1");
      } else {
        settings.remove("dk");
      }
      ChoiceGroup connectionChoice = (ChoiceGroup) settingsForm.get(2);
      if(connectionChoice.getSelectedIndex() == 1) {
        settings.put("sk", "1");
        ServerConnector.setDebug(true);
      } else {
        settings.remove("sk");
        ServerConnector.setDebug(false);
      }
      ChoiceGroup imagesChoice = (ChoiceGroup) settingsForm.get(3);
      if(imagesChoice.getSelectedIndex() == 1) {
        settings.put("di", "1");
      } else {
        settings.remove("di");
      }

      TextField field = (TextField) settingsForm.get(4);
      // The limits are stored as typed. fetchMail falls back to 5 messages and 500 characters when
      // a value does not parse.
      String numMsgs = field.getString();
      settings.put("mxm", numMsgs);
      field = (TextField) settingsForm.get(5);
      String msgSize = field.getString();
      settings.put("mxs", msgSize);
      saveAll();
      showMainMenu();
    } else if(e == addAccount) {
      showAccountForm();
    } else if(e == okTestEmail || e == connectCmd) {
      // okTestEmail adds another account and refuses the primary address saved under "email".
      // connectCmd registers the first account. Both need SettingsForm.isValid and go on to run().
      if(!SettingsForm.isValid()) {
        AlertType.ERROR.playSound(display);
        return;
      }
      String email = (String)settings.get("email");
      if(e == okTestEmail) {
        if(email != null && email.equals(SettingsForm.getEmail())) {
          Alert alert = new Alert("Error");
          alert.setString("Email address cannot be the same as your primary email address");
          alert.setType(AlertType.ERROR);
          alert.setTimeout(5000);
          display.setCurrent(alert, SettingsForm.createForm(false, false));
          return;
        }
      }
      runTask = true;
    } else if(e == deleteAccount) {
      List accountList = (List) d;
      int selected = accountList.getSelectedIndex();
      // The last row and the primary account cannot be deleted. Any other account asks for
      // confirmation, and confirmDeleteYes then goes through the final else to run().
      if(selected != -1 && selected != accounts.size()) {
        selectedAccount = (String) accounts.elementAt(selected);
        String email = (String) settings.get("email");
        if(email != null && email.equals(selectedAccount)) {
          AlertType.ERROR.playSound(display);
          return;
        } else {
          showDeleteConfirm();
          return;
        }
      } else {
        AlertType.ERROR.playSound(display);
        return;
      }
    } else if (e == confirmDeleteNo) {
      showInboxes();
    } else if (e == acceptLicenseYes) {
      // A known PIN means an account exists, so the account form opens. Otherwise email setup
      // starts.
      if (accountPin != -1L) {
        showAccountForm();
      } else {
        showEmailSetup();
      }
    } else if (e == openDocsCmd) {
      showAttachments();
    } else if(e == backAttachCmd) {
      display.setCurrent(messageForm);
    } else if(e == openAttachCmd) {
      List attachList = (List) d;
      int selected = attachList.getSelectedIndex();
      if(selected == -1) {
        AlertType.ERROR.playSound(display);
      } else {
        // attachmentsList holds only the non-JPEG attachments of the message on screen, in row
        // order. The URL joins the message id, account id and attachment name with commas. The
        // testHost property can replace the host.
        Attachment attach = (Attachment) attachmentsList.elementAt(selected);
        selectedAttachmentId = attach.name;
        String host = "www.mailgateway.example";
        String testHost = readAppProperty("testHost");
        if(testHost != null) {
          host = testHost;
        }
        String url = "http://" + host + "/MyAccount/GetAttachment?id=" + currentMessage.getMessageId() + "," + accountId + "," + selectedAttachmentId;
        try {
          boolean ok = midlet.platformRequest(url);
          // A true result means the platform needs the MIDlet to exit first, so it shuts down.
          if(ok) {
            AlertType.ALARM.playSound(display);
            shutdown(true);
          }
        } catch (Throwable err) {
          showErrorAlert("Request failed - cause=" + err.getMessage());
        }
      }
    } else if(e == openLinksCmd) {
      showLinks();
    } else if(e == openLinkCmd) {
      List attachList = (List) d;
      int selected = attachList.getSelectedIndex();
      if(selected == -1) {
        AlertType.ERROR.playSound(display);
      } else {
        // links is the Vector filled by extractLinks for the message on screen, in row order.
        String link = links.elementAt(selected).toString();
        try {
          boolean ok = midlet.platformRequest(link);
          if(ok) {
            AlertType.ALARM.playSound(display);
            shutdown(true);
          }
        } catch (Throwable err) {
          showErrorAlert("Request failed - cause=" + err.getMessage());
        }
      }
    } else {
      // Commands with no branch of their own reach run() through here, among them sendReceive,
      // okEmailSetup, liveUpdate, showImagesCmd and confirmDeleteYes.
      runTask = true;
    }
    if(!runTask) {
      return;
    }
    // Tasks start only with more than 500 bytes free, or a reading of 0.
    if(!hasSpace()) {
      showAlert("Low on storage", lowStorageMsg);
      return;
    }
    // The progress form offers Exit and Back. Back only changes the screen, and the task thread
    // keeps running. lastCommand is set before the thread starts, so run() picks the right branch.
    progressGauge = new Gauge("Please wait...", false, 100, 0);
    if(midp2) {
      try {
        progressGauge.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_BEFORE);
      } catch (Throwable err) {

      }
    }
    Form progressForm = new Form(appName);
    if(midp2) {
      progressForm.append(IconCache.download);
    }
    progressForm.append(progressGauge);
    progressForm.addCommand(exitCmd);
    progressForm.addCommand(backToMenu);
    progressForm.setCommandListener(this);
    display.setCurrent(progressForm);
    lastCommand = e;
    Thread t = new Thread(this);
    t.start();
  }

  /**
   * Runs on its own thread and branches on lastCommand. Any Throwable stops the gauge animation
   * and becomes an error alert. The finally block stops the animation again on normal exit.
   */
  public final void run() {
    GaugeAnimator anim = new GaugeAnimator(progressGauge);
    try {
      progressGauge.setValue(8);
      anim.start();
      if(lastCommand == liveUpdate) {
          boolean update = UpdateChecker.checkUpdate(this);
          if(update) {
            showUpdatePrompt();
          } else {
            showMainMenu();
          }
      } else if (lastCommand == okEmailSetup) {
        progressGauge.setLabel("Testing...");
        try {
          String email = SettingsForm.getEmail();
          String password = SettingsForm.getPassword();
          if(!isValidEmail(email) || password.length() == 0) {
            AlertType.ERROR.playSound(display);
            display.setCurrent(SettingsForm.getForm());
            return;
          }
          String platform = System.getProperty("microedition.platform");
          String enc = System.getProperty("video.snapshot.encodings");
          String query = platform + " enc=" + enc;
          String server = mailService.lookupServer(email, query);
          String userName = email;
          String defaultName = email;
          int at = email.indexOf("@");
          if(at != -1 && defaultName.length() > 2) {
            userName = userName.substring(0, at);
            defaultName = defaultName.substring(0, at).replace('.', ' ');
          }
          if(server == null) {
            server = "";
          }
          activationForm = SettingsForm.createForm(email, userName, defaultName, password, server);
          activationForm.setCommandListener(this);
          activationForm.addCommand(connectCmd);
          activationForm.addCommand(backCmd);
          // When the service found a server, registration runs at once on this thread. Otherwise
          // the form stays so the user can enter the server.
          if(server == null || server.length() <= 0) {
            display.setCurrent(activationForm);
          } else {
            registerAccount();
            return;
          }
        } catch (Throwable err) {
          AlertType.ERROR.playSound(display);
          display.setCurrent(SettingsForm.getForm());
        }
      } else if(lastCommand == connectCmd) {
        registerAccount();
      } else if(lastCommand == okPin || lastCommand == sendReceive || lastCommand == sendNowCmd || lastCommand == sendNowAddrCmd || lastCommand == okEmailEntry) {
        try {
          // Without a stored PIN, the PIN comes from the field. A non-numeric field throws
          // NumberFormatException and is handled at the end of this branch.
          long pin = accountPin;
          if(pin == -1L && pinField != null) {
            pin = Long.parseLong(pinField.getString());
          }
          // syncPending starts true, so the first such task in a session always logs in. Later
          // tasks skip this unless the user is not logged in.
          if(!loggedIn || syncPending) {
            progressGauge.setLabel("Connecting...");
            try {
              mailService.ping();
            } catch (Throwable err) {
              throw new Exception("Service unavailable, please try again later");
            }
            progressGauge.setLabel("Authenticating...");
            // With no account id, the service returns one for the address and PIN. For
            // okEmailEntry the address comes from the form and is saved. Otherwise the stored id
            // and PIN are used to log in.
            if(accountId == -1L) {
              String email = (String) settings.get("email");
              if(lastCommand == okEmailEntry) {
                email = emailField.getString();
                settings.put("email", email);
              }
              if(email == null) {
                throw new Exception("Corrupt or missing device data");
              }
              accountId = mailService.getAccountId(email, "" + pin);
              accountPin = pin;
            } else {
              mailService.login(accountId, accountPin);
            }
            syncPending = false;
            loggedIn = true;
            progressGauge.setLabel("Updating settings...");
            refreshAccounts();
            saveAll();
          }
          if(lastCommand == okPin) {
            showMainMenu();
            return;
          }
          progressGauge.setLabel("Checking mail...");
          int receivedCount = fetchMail();
          // The outbox is copied to an array first because each send removes the head element. A
          // send that throws leaves the messages already sent in Sent items and the rest in the
          // outbox, and saveAll below is skipped.
          int outboxSize = folders[FOLDER_OUTBOX].size();
          Msg outbox[] = new Msg[outboxSize];
          for(int j = 0; j < outboxSize; j++) {
            outbox[j] = (Msg) folders[FOLDER_OUTBOX].elementAt(j);
          }
          for(int i = 0; i < outboxSize; i++) {
            Msg msg = outbox[i];
            progressGauge.setLabel("Sending mail...");
            // A non-null message id means a reply to a server-side message. Otherwise a new mail is
            // created. When the sender is not the default self address, the chosen account is
            // passed as "!from!recipients".
            if(msg.getMessageId() != null) {
              mailService.reply(accountId, msg.getRecipients(), msg.getSubject(), msg.getBody(), msg.getMessageId());
            } else {
              String emails = msg.getRecipients();
              String from = msg.getFrom();
              if(!from.equals(selfAddress)) {
                emails = "!" + from + "!" + msg.getRecipients();
              }
              // Image messages carry the photo record id followed by a comma as attachments, for
              // example "-3,". Dropping the last character leaves "-3", which is parsed and
              // uploaded before the message is sent.
              if(msg.getId() == 1) {
                String attachments = msg.getAttachments();
                attachments = attachments.substring(0, attachments.length() - 1);
                int rid = Integer.parseInt(attachments);
                rid = sendStoredImage(rid);
                mailService.sendWithUpload(accountId, emails, msg.getSubject(), msg.getBody(), rid);
              } else {
                if(sendLimit != -1) {
                  mailService.sendWithUpload(accountId, emails, msg.getSubject(), msg.getBody(), sendLimit);
                } else {
                  mailService.send(accountId, emails, msg.getSubject(), msg.getBody());
                }
              }
            }
            // Messages are sent in order from the head, so the sent message is always at index 0
            // when it is removed. It goes to the top of Sent items.
            folders[FOLDER_OUTBOX].removeElementAt(0);
            folders[FOLDER_SENT].insertElementAt(msg, 0);
          }
          saveAll();
          // receivedCount counts every downloaded message, including ones already in the inbox.
          if(receivedCount > 0) {
            folderIndex = FOLDER_INBOX;
            if(multiBox) {
              showInboxes();
            } else {
              showMessageList(folderNames[FOLDER_INBOX], folders[FOLDER_INBOX], false);
            }
          } else {
            showMainMenu();
          }
        } catch (NumberFormatException nfe) {
          nfe.printStackTrace();
          showPinForm();
          showAlert("Error", "Invalid PIN");
        }
      } else if(lastCommand == okTestEmail) {
        progressGauge.setLabel("Testing new email account...");
        try {
          // The service adds the account before the local list does. The "mib" key is put so the
          // Settings choice shows several mailboxes.
          mailService.addAccount(accountId, SettingsForm.getEmail(), SettingsForm.getUserName(), SettingsForm.getPassword(), SettingsForm.getServer());
          accounts.addElement(SettingsForm.getEmail());
          settings.put("mib", "1");
          if(accountId != -1L && fetchMail() > 0) {
            progressGauge.setLabel("Checking email...");
            showInboxes();
          } else {
            showMainMenu();
          }
          return;
        } catch (Throwable e) {
          Alert alert = new Alert("Error");
          alert.setType(AlertType.ERROR);
          alert.setString(e.getMessage());
          alert.setTimeout(5000);
          display.setCurrent(alert, activationForm);
          return;
        }
      } else if(lastCommand == confirmDeleteYes) {
        // After the service deletes the account, the list is reloaded from the service and the
        // inboxes are rebuilt without it.
        progressGauge.setLabel("Deleting " + selectedAccount + "...");
        mailService.deleteAccount(accountId, selectedAccount);
        progressGauge.setLabel("Updating application...");
        refreshAccounts();
        showInboxes();
      } else if(lastCommand == readMessage) {
        progressGauge.setLabel("Downloading...");
        // The body is fetched and the message marked read on the server. The body is stored
        // locally, so later reads skip this download.
        String body = mailService.getBody(accountId, currentMessage.getMessageId());
        mailService.markRead(accountId, currentMessage.getMessageId());
        currentMessage.setBody(body);
        saveAll();
        showMessage(currentMessage);
      } else if(lastCommand == showImagesCmd) {
        // Only JPEG attachments are downloaded. The space check needs 2048 bytes more than their
        // total size, and the gauge counts downloaded bytes against that total.
        Vector attachments = parseAttachments(currentMessage.getAttachments());
        int totalImageSpace = 0;
        int ac = attachments.size();
        for(int i = 0; i < ac; i++) {
          Attachment attach = (Attachment) attachments.elementAt(i);
          if(attach.isJpeg()) {
            totalImageSpace += attach.size;
          }
        }
        if(hasSpaceFor(2048 + totalImageSpace)) {
          progressGauge.setMaxValue(totalImageSpace);
          String id = currentMessage.getMessageId();
          String newAttach = "";
          int totalReadSize = 0;
          Vector images = new Vector();
          Vector otherAttachments = new Vector();
          for(int i = 0; i < ac; i++) {
            Attachment attach = (Attachment) attachments.elementAt(i);
            if(attach.isJpeg()) {
              int asize = attach.size;
              int n = 0;
              int from = 0;
              int l = 1000;
              ByteArrayOutputStream bout = new ByteArrayOutputStream();
              // fetch the image in 1000 byte windows until all of it has arrived
              while(n < asize) {
                byte bytes[] = mailService.fetchAttachment(id, attach.name, from, l);
                bout.write(bytes, 0, bytes.length);
                n += bytes.length;
                totalReadSize += bytes.length;
                progressGauge.setValue(totalReadSize);
                from = l;
                l += 1000;
              }
              bout.close();
              byte bytes[] = bout.toByteArray();
              images.addElement(Image.createImage(bytes, 0, bytes.length));
              PhotoRecord rec = new PhotoRecord();
              rec.recordId  = --nextPhotoId;
              rec.name = attach.name;
              rec.size = bytes.length;
              rec.data = bytes;
              // Builds the new attachment list from the local record ids, each followed by a comma.
              // Any attachment that is not a JPEG is then added after a '!' as "name:size;".
              // parseImageIds and parseAttachments split on these same marks.
              newAttach += rec.recordId + ",";
              // If storing the photo fails, the record just inserted is taken out again and the
              // download stops with an alert. The message is left as it was.
              try {
                photos.insertElementAt(rec, 0);
                PhotoStore.savePhotos(photos);
              } catch (Exception err) {
                err.printStackTrace();
                photos.removeElementAt(0);
                showAlert("Storage error", "Error=" + err.getMessage());
                return;
              }
            } else {
              otherAttachments.addElement(attach.name + ":" + attach.size + ";");
            }
          }
          Image allImages[] = null;
          ac = images.size();
          // The message is only rewritten as an image message (id 1) if at least one image
          // arrived. Without one, the message keeps its original attachment list.
          if(ac > 0) {
            allImages = new Image[ac];
            for(int i = 0; i < ac; i++) {
              allImages[i] = (Image) images.elementAt(i);
            }
            ac = otherAttachments.size();
            if(ac > 0) {
              newAttach += "!";
              for(int i = 0; i < ac; i++) {
                newAttach += (String) otherAttachments.elementAt(i);
              }
            }
            currentMessage.setAttachments(newAttach);
            currentMessage.setId(1);
            saveAll();
            mailService.markImagesTaken(currentMessage.getMessageId());
          }
          showMessageDetail(currentMessage, allImages);
        } else {
          throw new Exception("Storage Alert Not enough space to load attachments");
        }
      }
    } catch (Throwable e) {
      // Stopping here as well keeps the gauge from moving while the alert is up.
      anim.stopAnimation();
      showError(e);
    }
    finally {
      anim.stopAnimation();
    }
  }

  /**
   * Called when the splash screen is done. It moves to the menu only if the splash is still
   * showing, so a screen the user has opened meanwhile is kept.
   */
  public final void resumeIfCurrent() {
    Displayable current = display.getCurrent();
    if(current != null && current instanceof SplashCanvas) {
      showMainMenu();
    }
  }

  /**
   * A logged-in user gets the splash with OK, which moves on after 3000 ms. A known account with
   * an email but no login skips the splash and shows the PIN form. Otherwise Register and Login
   * are offered.
   */
  private void showWelcome() {
    try {
      SplashCanvas welcomeForm = new SplashCanvas();
      welcomeForm.addCommand(exitCmd);
      if(loggedIn) {
        welcomeForm.addCommand(okLogin);
        if(midp2) {
          welcomeForm.setFullScreenMode(true);
        }
      } else {
        if(accountId == -1L || settings.get("email") == null) {
          welcomeForm.addCommand(registerCmd);
          welcomeForm.addCommand(loginAccount);
        } else {
          showPinForm();
          return;
        }
      }
      welcomeForm.setCommandListener(this);
      display.setCurrent(welcomeForm);
      if(loggedIn) {
        welcomeForm.showAfter(this, 3000L);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * SettingsForm keeps the setup form. Commands and the listener are added only when it is
   * created, so reusing it does not add them twice.
   */
  private void showEmailSetup() {
    Form form = SettingsForm.getForm();
    if(form == null) {
      form = SettingsForm.createSetupForm();
      form.addCommand(okEmailSetup);
      form.addCommand(backCmd);
      form.setCommandListener(this);
    }
    display.setCurrent(form);
  }

  /**
   * The form is cached until registerAccount clears it. okTestEmail is used when accounts exist,
   * to add another one, and connectCmd for the first. Back goes to the menu when logged in,
   * otherwise to the welcome screen.
   */
  private void showAccountForm() {
    if(activationForm == null) {
      if(accounts.size() > 0) {
        activationForm = SettingsForm.createForm(true, false);
        activationForm.addCommand(okTestEmail);
      } else {
        activationForm = SettingsForm.createForm(false, true);
        activationForm.addCommand(connectCmd);
      }
      if(loggedIn) {
        activationForm.addCommand(backToMenu);
      } else {
        activationForm.addCommand(backCmd);
      }
      activationForm.setCommandListener(this);
    }
    display.setCurrent(activationForm);
  }

  /**
   * A new form and field are built each time, so okPin reads the latest field. The form is
   * returned so registerAccount can show an alert in front of it.
   */
  private Form showPinForm() {
    Form form = new Form("Activate - " + appName);
    // A numeric field of at most four digits.
    pinField = new TextField("Enter PIN", "", 4, TextField.NUMERIC);
    if(midp2) {
      pinField.setLayout(TextField.LAYOUT_NEWLINE_AFTER);
    }
    form.append(pinField);
    String line1 = "Please enter your PIN that was sent to ";
    String email = (String) settings.get("email");
    if(email != null) {
      line1 += email;
    } else {
      line1 += " your registered email address";
    }
    form.append(line1);
    form.append("This is required to validate that you have entered a valid email account");
    form.addCommand(okPin);
    form.addCommand(backCmd);
    form.setCommandListener(this);
    display.setCurrent(form);
    return form;
  }

  private void showEmailEntry() {
    String email = "";
    String pin = "";
    if(emailField != null) {
      email = emailField.getString();
      pin = pinField.getString();
    }
    Form form = new Form("Activate - " + appName);
    // Any earlier entries are copied into the rebuilt fields, so going back and forth keeps what
    // was typed.
    emailField = new TextField("Email address", email, 40, TextField.EMAILADDR);
    pinField = new TextField("Enter PIN", pin, 4, TextField.NUMERIC);
    if(midp2) {
      emailField.setLayout(TextField.LAYOUT_NEWLINE_AFTER);
      pinField.setLayout(TextField.LAYOUT_NEWLINE_AFTER);
    }
    form.append(emailField);
    form.append(pinField);
    String line1 = "Please enter the PIN that was sent to your email address.";
    form.append(line1);
    form.addCommand(okEmailEntry);
    form.addCommand(backCmd);
    form.setCommandListener(this);
    display.setCurrent(form);
  }

  /**
   * Free space is shown in Kb above 1024 bytes, and in Mb from 1048576 bytes up. Otherwise it is
   * in bytes. 5000 gives "4Kb", 2500000 gives "2Mb", 900 gives "900". Below 1024 bytes a different
   * info icon marks low space.
   */
  private void showMainMenu() {
    fromChoice = null;
    if(cameraSupported) {
      CameraCanvas.stopCapture();
    }
    int freeSpace = storage.freeSpace();
    String freeStr;
    boolean low = freeSpace < 1024;
    if(freeSpace > 1024) {
      freeStr = "" + freeSpace / 1024 + "Kb";
    } else {
      freeStr = "" + freeSpace;
    }
    if(freeSpace / 1048576 > 0) {
      freeStr = "" + (freeSpace / 1048576) + "Mb";
    }
    String options[] = new String[] {
        "Inbox - " + inboxCountLabel(), "Outbox - " + folders[FOLDER_OUTBOX].size(), "Sent items - " +
        folders[FOLDER_SENT].size(), "New message", "Photo message", "My photos - " + photos.size(),
        "Settings - " + freeStr
    };
    Image icons[] = new Image[] {
        IconCache.inbox, IconCache.out, IconCache.sent, IconCache.write, IconCache.camera,
        IconCache.myPics, low ? IconCache.infoAlt : IconCache.info
    };
    // This six-row menu has no Photo message row. The index shift in the openCmd branch must
    // follow the same test.
    if (!cameraSupported || !demoMode && !photoCanvas.isReady()) {
      options = new String[] {
          "Inbox - " + inboxCountLabel(), "Outbox - " + folders[FOLDER_OUTBOX].size(), "Sent items - " +
          folders[FOLDER_SENT].size(), "New message", "Images - " + photos.size(),
          "Settings - " + freeStr
      };
      icons = new Image[] {
          IconCache.inbox, IconCache.out, IconCache.sent, IconCache.write,
          IconCache.myPics, low ? IconCache.infoAlt : IconCache.info
      };
    }
    // mainList is kept because handleCommand compares the sender with it when handling empty-label
    // commands.
    mainList = new List(appName, Choice.IMPLICIT, options, icons);
    if(midp2) {
      mainList.setSelectCommand(openCmd);
    }
    mainList.addCommand(openCmd);
    mainList.addCommand(sendReceive);
    mainList.addCommand(addressBookCmd);
    mainList.addCommand(addAccount);
    mainList.addCommand(exitCmd);
    mainList.setCommandListener(this);
    currentDisplayable = mainList;
    display.setCurrent(mainList);
  }

  /**
   * The "Other" row counts inbox mail addressed to no account. Like the account rows, it shows the
   * unread count in brackets when there is unread mail and the total otherwise. Unread means the
   * body has not been downloaded.
   */
  private void showInboxes() {
    Vector extra = messagesNotFromAccounts();
    int unreadCount = 0;
    int ec = extra.size();
    for(int i = 0; i < ec; i++) {
      Msg msg = (Msg) extra.elementAt(i);
      if(msg.getBody() == null) {
        unreadCount++;
      }
    }
    int c = accounts.size();
    String folderStrs[] = new String[c + 1];
    Image folderIcons[] = new Image[c + 1];
    for(int i = 0; i < c; i++) {
      String folderName = (String) accounts.elementAt(i);
      folderStrs[i] = shortAccountName(folderName);
      folderStrs[i] += " - " + countLabel(folderName);
      folderIcons[i] = IconCache.inbox;
    }
    folderStrs[c] = "Other - " + (unreadCount > 0 ? "(" + unreadCount + ")" : "" + ec);
    folderIcons[c] = IconCache.inbox;
    List inboxes = new List("Inboxes - " + appName, Choice.IMPLICIT, folderStrs, folderIcons);
    inboxes.setCommandListener(this);
    inboxes.addCommand(backToMenu);
    inboxes.addCommand(openAccountCmd);
    inboxes.addCommand(sendReceive);
    inboxes.addCommand(addAccount);
    inboxes.addCommand(deleteAccount);
    if(midp2) {
      inboxes.setSelectCommand(openAccountCmd);
    }
    display.setCurrent(inboxes);
  }

  // The title of the list a delete returns to: the folder's name, or in the Inboxes of several
  // mailboxes the account's ("Misc" for Other, as backMessages shows it).
  private String listTitle() {
    return !multiBox ? folderNames[folderIndex] : selectedAccount == null ? "Misc" : shortAccountName(selectedAccount);
  }

  private String shortAccountName(String email) {
    String result = email;
    try {
      int at = email.indexOf("@");
      int dot = email.indexOf(".", at);
      boolean useDom = settings.get("dk") != null;
      if(useDom) {
        result = email.substring(at + 1, dot);
      } else {
        result = email.substring(0, at);
      }
      if(result.length() > SplashCanvas.charsPerLine) {
        result = result.substring(0, SplashCanvas.charsPerLine - 3) + "...";
      }
    } catch (Throwable err) {

    }
    return result;
  }

  /**
   * currentMessages is set to the Vector shown, so row i matches element i. The delete and read
   * branches rely on that. Outbox and sent items list recipients, other folders the sender, each
   * cut at '@'. A null body gets the mailAdd icon.
   */
  private void showMessageList(String title, Vector msgs, boolean selectMode) {
    currentMessages = msgs;
    int c = msgs.size();
    String rows[] = new String[c];
    Image icons[] = new Image[c];
    for(int i = 0, n = 0; i < c; i++) {
      Msg msg = (Msg) msgs.elementAt(i);
      String email;
      if(msgs == folders[FOLDER_OUTBOX] || msgs == folders[FOLDER_SENT]) {
        email = msg.getRecipients();
        if(email == null) {
          email = "unknown";
        }
      } else {
        email = msg.getFrom();
      }
      int at = email.indexOf("@");
      if(at != -1) {
        email = email.substring(0, at);
      }
      String subject = msg.getSubject();
      rows[n] = email + " - " + subject;
      icons[n] = IconCache.mail;
      if(msg.getBody() == null) {
        icons[n] = IconCache.mailAdd;
      }
      n++;
    }
    // Select mode gives a MULTIPLE list whose only action is the multi-delete. Otherwise the list
    // opens messages.
    messageList = new List(title + " - " + appName, selectMode ? Choice.MULTIPLE : Choice.IMPLICIT, rows, icons);
    messageList.setCommandListener(this);
    if(selectMode) {
      messageList.addCommand(deleteMsgCmd);
    } else {
      if(midp2) {
        messageList.setSelectCommand(readMessage);
        messageList.setFitPolicy(List.TEXT_WRAP_ON);
      }
      messageList.addCommand(readMessage);
      messageList.addCommand(deleteReadCmd);
      messageList.addCommand(deleteMultipleCmd);
      if(msgs == folders[FOLDER_INBOX]) {
        messageList.addCommand(sendReceive);
      }
    }
    messageList.addCommand(emptyFolder);
    if(multiBox) {
      messageList.addCommand(backInboxes);
    } else {
      messageList.addCommand(backToMenu);
    }
    display.setCurrent(messageList);
  }

  /**
   * Any failure while building the detail screen only plays the error sound.
   */
  private void showMessage(Msg msg) {
    try {
      showMessageDetail(msg, null);
    } catch (Throwable e) {
      AlertType.ERROR.playSound(display);
    }
  }

  /**
   * messageForm is kept so backAttachCmd can return to it. The From line is left out for messages
   * sent from the default self address.
   */
  private void showMessageDetail(Msg msg, Image attachedImages[]) {
    Form form = new Form(appName);
    messageForm = form;
    StringItem ttl = new StringItem("Subject:", msg.getSubject());
    if(midp2) {
      ttl.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
    }
    form.append(ttl);
    if(!msg.getFrom().equals(selfAddress)) {
      StringItem from = new StringItem("From:", msg.getFrom());
      if(midp2) {
        from.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
      }
      form.append(from);
    }
    String to = msg.getRecipients();
    StringItem toItem = new StringItem("To:", to);
    if(midp2) {
      toItem.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
    }
    form.append(toItem);
    if(msg.getDate() != null) {
      StringItem sent = new StringItem("Sent:", msg.getDate());
      if(midp2) {
        sent.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
      }
      form.append(sent);
    }
    if(attachedImages != null) {
      for(int t = 0; t < attachedImages.length; t++) {
        form.append(attachedImages[t]);
      }
    }
    boolean hasDocuments = false;
    boolean hasImageAttachments = false;
    attachmentsList = new Vector();
    if(midp2) {
      String attachmentList = msg.getAttachments();
      if(attachmentList != null) {
        Vector attachments = parseAttachments(attachmentList);
        int ac = attachments.size();
        for(int i = 0; i < ac; i++) {
          Attachment attachment = (Attachment) attachments.elementAt(i);
          // When photos are passed in, JPEG entries are not listed again. Non-JPEG entries are
          // collected into attachmentsList, whose order is the row order of the attachments list.
          if(attachedImages == null || !attachment.isJpeg()) {
            String sizeStr = attachment.name + " " + attachment.size + " (bytes)";
            if(!attachment.isJpeg()) {
              hasDocuments = true;
              attachmentsList.addElement(attachment);
            } else {
              hasImageAttachments = true;
            }
            ImageItem item = new ImageItem(sizeStr, IconCache.clip, ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_NEWLINE_AFTER, "attachment");
            form.append(item);
          }
        }
      }
    }
    form.append(new StringItem("Message", ">"));
    String contents = msg.getBody();
    boolean hasLinks = false;
    try {
      // A null body or text the device cannot show makes append throw, and a placeholder is shown
      // instead. Links are then collected from the body for the Open links command.
      form.append(contents);
      hasLinks = extractLinks(contents);
    } catch (Throwable err) {
      form.append("[DEVICE UNABLE TO DISPLAY THIS MESSAGE]");
    }
    // Reply, forward, delete and attachment commands are added only in the inbox. Add contact is
    // offered only for a single sender.
    if(folderIndex == FOLDER_INBOX) {
      if(hasImageAttachments) {
        form.addCommand(showImagesCmd);
      }
      if(hasDocuments) {
        form.addCommand(openDocsCmd);
      }
      if(hasLinks) {
        form.addCommand(openLinksCmd);
      }
      form.addCommand(replyCmd);
      form.addCommand(replyAllCmd);
      form.addCommand(forwardCmd);
      if(msg.getFrom().indexOf(";") == -1) {
        form.addCommand(addContactCmd);
      }
      form.addCommand(deleteCurrentCmd);
    }
    if(multiBox) {
      form.addCommand(backMessages);
    } else {
      form.addCommand(backMsgCmd);
    }
    form.setCommandListener(this);
    display.setCurrent(form);
  }

  /**
   * Newer messages come first. A message is placed after every message it is earlier than. With
   * dates [10-05 12:00, 09-05 08:00], a new 09-05 20:00 skips the first and goes in at index 1. A
   * missing date is filled in, but key stays null, so isEarlierThan is true and the message goes
   * at the end.
   */
  private boolean insertSorted(Msg msg, Vector list) {
    String key = msg.getDate();
    if(key == null) {
      msg.setDate("01-01-00 00:00");
    }
    int c = list.size();
    for(int i = 0; i < c; i++) {
      Msg prev = (Msg) list.elementAt(i);
      // Messages are matched by message id, and a message already present is not added again. The
      // false result tells fetchMail that nothing changed, so no sound plays and nothing is saved.
      if(prev.getMessageId() != null && prev.getMessageId().equals(msg.getMessageId())) {
        return false;
      }
    }
    // skip past the messages this one is earlier than
    int i = 0;
    while(i < c && isEarlierThan(key, ((Msg) list.elementAt(i)).getDate())) {
      i++;
    }
    list.insertElementAt(msg, i);
    return true;
  }

  // dates are "dd-mm-yy hh:mm"; the year is not compared
  private boolean isEarlierThan(String first, String second) {
    if(first != null && second != null) {
      try {
        int day = Integer.parseInt(first.substring(0, 2));
        int month = Integer.parseInt(first.substring(3, 5));
        int hour = Integer.parseInt(first.substring(9, 11));
        int minute = Integer.parseInt(first.substring(12));
        Calendar firstCal = Calendar.getInstance();
        firstCal.set(Calendar.DATE, day);
        firstCal.set(Calendar.MONTH, month - 1);
        firstCal.set(Calendar.HOUR_OF_DAY, hour);
        firstCal.set(Calendar.MINUTE, minute);
        firstCal.set(Calendar.SECOND, 0);
        firstCal.set(Calendar.MILLISECOND, 0);
        int otherDay = Integer.parseInt(second.substring(0, 2));
        int otherMonth = Integer.parseInt(second.substring(3, 5));
        int otherHour = Integer.parseInt(second.substring(9, 11));
        int otherMinute = Integer.parseInt(second.substring(12));
        Calendar secondCal = Calendar.getInstance();
        secondCal.set(Calendar.DATE, otherDay);
        secondCal.set(Calendar.MONTH, otherMonth - 1);
        secondCal.set(Calendar.HOUR_OF_DAY, otherHour);
        secondCal.set(Calendar.MINUTE, otherMinute);
        secondCal.set(Calendar.SECOND, 0);
        secondCal.set(Calendar.MILLISECOND, 0);
        return firstCal.before(secondCal);
      } catch (Throwable err) {
        err.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * A reply is typed in a 500-character box titled with the sender. sendLimit is reset to -1 and
   * pendingImage cleared, so Save queues the reply and no photo is attached.
   */
  private void startCompose() {
    forwarding = false;
    replying = true;
    sendLimit = -1;
    pendingImage = null;
    recipients = currentMessage.getFrom();
    composeBox = new TextBox("To: " + currentMessage.getFrom(), "", 500, TextField.ANY);
    composeBox.addCommand(saveDraftCmd);
    composeBox.addCommand(sendNowCmd);
    composeBox.addCommand(backMsgCmd);
    composeBox.setCommandListener(this);
    display.setCurrent(composeBox);
  }

  /**
   * With no contacts, the user goes straight to the typed address form.
   */
  private void showMailToOptions() {
    if(contacts.size() == 0) {
      showNewEmailForm();
    } else {
      String options[] = new String[] {
          "New email address", "From contacts"
      };
      Image icons[] = new Image[] {
          IconCache.mailAdd, IconCache.mailAdd
      };
      List mailToList = new List("Mail to options", List.IMPLICIT, options, icons);
      mailToList.setCommandListener(this);
      mailToList.addCommand(backToMenu);
      mailToList.addCommand(okMailToOptions);
      if(midp2) {
        mailToList.setSelectCommand(okMailToOptions);
      }
      display.setCurrent(mailToList);
    }
  }

  /**
   * Reply flags are cleared here. When forwarding, the list offers only Send now, which queues the
   * forward and sends it.
   */
  private void showAddressBook() {
    replying = replyAll = false;
    int c = contacts.size();
    String rows[] = new String[c];
    Image icons[] = new Image[c];
    for(int n = 0; n < c; n++) {
      rows[n] = (String) contacts.elementAt(n);
      icons[n] = IconCache.mail;
    }
    addressList = new List("Address book", List.MULTIPLE, rows, icons);
    addressList.addCommand(backToMenu);
    if(!forwarding) {
      addressList.addCommand(composeCmd);
      addressList.addCommand(addContactFromList);
      addressList.addCommand(deleteContact);
      if(midp2) {
        addressList.setSelectCommand(composeCmd);
      }
    } else {
      addressList.addCommand(sendNowAddrCmd);
      if(midp2) {
        addressList.setSelectCommand(sendNowAddrCmd);
      }
    }
    addressList.setCommandListener(this);
    display.setCurrent(addressList);
  }

  private void showComposeForm() {
    sendLimit = -1;
    String altText = "";
    String messageText = "";
    // A pending photo fills the subject with its name and the body with a line giving its size in
    // bytes. currentPhoto's name is used when a stored photo is being sent.
    if(pendingImage != null) {
      if(currentPhoto != null) {
        photoName = currentPhoto.name;
      }
      altText = photoName;
      messageText = "Image: " + photoName + " size=" + pendingImage.length;
    }
    replying = replyAll = forwarding = false;
    currentMessage = null;
    Form composeForm = new Form("Compose message");
    StringItem recipientsItem = new StringItem("To:", recipients);
    composeForm.append(recipientsItem);
    int c = accounts.size();
    // The From choice appears only with more than one account, with the first one selected. When
    // fromChoice stays null, sendMessage sends from the default self address.
    if(c > 1) {
      int type = Choice.EXCLUSIVE;
      if(midp2) {
        type = Choice.POPUP;
      }
      String addresses[] = new String[c];
      for(int n = 0; n < c; n++) {
        addresses[n] = (String) accounts.elementAt(n);
      }
      fromChoice = new ChoiceGroup("From", type, addresses, null);
      fromChoice.setSelectedIndex(0, true);
      composeForm.append(fromChoice);
    }
    subjectField = new TextField("Subject", altText, 25, TextField.ANY);
    bodyField = new TextField("Message", messageText, 500, TextField.ANY);
    composeForm.append(subjectField);
    composeForm.append(bodyField);

    if(pendingImage != null) {
      composeForm.append(Image.createImage(pendingImage, 0, pendingImage.length));
    }
    composeForm.addCommand(sendNowCmd);
    composeForm.addCommand(saveDraftCmd);
    if(canAttach && pendingImage == null) {
      composeForm.addCommand(attachSendCmd);
    }
    composeForm.addCommand(backToMenu);
    composeForm.setCommandListener(this);
    display.setCurrent(composeForm);
  }

  private void showNewEmailForm() {
    Form newEmailForm = new Form("New Email");
    addressField = new TextField("Email to", "", 160, TextField.EMAILADDR);
    newEmailForm.append(addressField);
    newEmailForm.addCommand(okEmailTo);
    newEmailForm.addCommand(backToMenu);
    newEmailForm.setCommandListener(this);
    display.setCurrent(newEmailForm);
  }

  private void showNewContactForm() {
    Form newContactForm = new Form("New contact");
    addressField = new TextField("Email", "", 160, TextField.EMAILADDR);
    newContactForm.append(addressField);
    newContactForm.addCommand(okNewContact);
    newContactForm.addCommand(backToMenu);
    newContactForm.setCommandListener(this);
    display.setCurrent(newContactForm);
  }

  /**
   * Items are appended in the order the settings save reads them: four choices, then the message
   * count and message size fields. Changing this order breaks that code. The defaults of 5 and 500
   * match those in fetchMail.
   */
  private void showSettings() {
    Form form = new Form("Settings - " + appName);
    int type = Choice.EXCLUSIVE;
    if(midp2) {
      type = Choice.POPUP;
    }
    String options[] = new String[] {
        "Single mailbox", "Multiple mailboxes"
    };
    ChoiceGroup multiFolderChoice = new ChoiceGroup("Mail", type, options, null);
    form.append(multiFolderChoice);
    boolean isMulti = settings.get("mib") != null;
    if(isMulti) {
      multiFolderChoice.setSelectedIndex(1, true);
    }
    options = new String[] {
        "Name", "Domain"
    };
    ChoiceGroup displayModeChoice = new ChoiceGroup("Display", type, options, null);
    form.append(displayModeChoice);
    boolean isDomain = settings.get("dk") != null;
    if(isDomain) {
      displayModeChoice.setSelectedIndex(1, true);
    }
    options = new String[] {
        "HTTP", "Sockets"
    };
    ChoiceGroup connectionChoice = new ChoiceGroup("Connection", type, options, null);
    form.append(connectionChoice);
    boolean isSocket = settings.get("sk") != null;
    if(isSocket) {
      connectionChoice.setSelectedIndex(1, true);
    }
    options = new String[] {
        "Keep", "Delete with emails"
    };
    ChoiceGroup imagesChoice = new ChoiceGroup("Images", type, options, null);
    form.append(imagesChoice);
    boolean isDeleteImages = settings.get("di") != null;
    if(isDeleteImages) {
      imagesChoice.setSelectedIndex(1, true);
    }
    String numMsgs = (String) settings.get("mxm");
    String msgSize = (String) settings.get("mxs");
    form.append(new TextField("Max number of messages", numMsgs == null ? "5" : numMsgs, 2, TextField.NUMERIC));
    form.append(new TextField("Max message size", msgSize == null ? "500" : msgSize, 4, TextField.NUMERIC));
    StringItem used = new StringItem("Space used: ", "" + storage.usedSpace() + " ");
    if(midp2) {
      used.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
    }
    form.append(used);
    StringItem free = new StringItem("Available: ", "" + storage.freeSpace() + " ");
    if(midp2) {
      free.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
    }
    form.append(free);
    StringItem size = new StringItem("Total: ", "" + (storage.freeSpace() + storage.usedSpace()));
    if(midp2) {
      size.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
    }
    form.append(size);
    form.addCommand(backToMenu);
    form.addCommand(saveSettingsCmd);
    if(midp2) {
      form.addCommand(liveUpdate);
    }
    form.setCommandListener(this);
    display.setCurrent(form);
  }

  /**
   * The alert stays until dismissed. Commands can be added to an Alert from MIDP 2.0 on, so under
   * 1.0 the device's own dismiss is used.
   */
  private void showAlert(String title, String msg) {
    Alert alert = new Alert(title, msg, null, AlertType.INFO);
    alert.setTimeout(Alert.FOREVER);
    if(midp2) {
      alert.addCommand(backToMenu);
      alert.addCommand(exitCmd);
      alert.setCommandListener(this);
    }
    display.setCurrent(alert);
  }

  /**
   * An empty message is replaced with a generic one, picked by whether the Throwable is a
   * RuntimeException. The alert returns to currentDisplayable, the screen that sent the last
   * command.
   */
  private void showError(Throwable e1) {
    e1.printStackTrace();
    String errorMsg = e1.getMessage();
    if(errorMsg == null || errorMsg.length() == 0) {
      if(e1 instanceof RuntimeException) {
        errorMsg = "Device runtime error";
      } else {
        errorMsg = "An network error has occured, but no message has been provided by the device";
      }
    }
    Alert alert = new Alert(appName + "!", errorMsg, null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert, currentDisplayable);
  }

  private void saveAll() {
    persist(false);
  }

  /**
   * Writes the credentials, folders, contacts and settings. With ask true, a known free space and
   * data larger than it, nothing is written, a warning is shown and false is returned. saveAll
   * passes false. Errors are printed and still return true.
   */
  private boolean persist(boolean ask) {
    byte folderBytes[] = null;
    try {
      storage.setCredentials("" + accountId, "" + accountPin);
      int free = storage.freeSpace();
      folderBytes = MessageCodec.encodeMatrix(folders);
      byte contactBytes[] = MessageCodec.encodeList(contacts);
      if(ask && free > 0 && folderBytes.length + contactBytes.length > free) {
        System.err.println("Insufficient storage");
        Alert alert = new Alert("Storage Alert");
        alert.setType(AlertType.WARNING);
        alert.setString("There is insufficient storage space to save all your data "
            + "Select Back to return to the application or Exit to quit.");
        alert.addCommand(exitCmd);
        alert.addCommand(backToMenu);
        alert.setTimeout(Alert.FOREVER);
        alert.setCommandListener(this);
        display.setCurrent(alert);
        return false;
      } else {
        storage.saveMatrix(folderBytes);
        storage.saveList(contactBytes);
        if(loggedIn) {
          settings.put("auth", "1");
        }
        storage.saveSettings(settings);
        return true;
      }
    } catch (Throwable err) {
      err.printStackTrace();
      return true;
    }
  }

  private void showUpdatePrompt() {
    Alert alert = new Alert("Update available", "A newer version of this application is available: Install new version?", null, AlertType.CONFIRMATION);
    alert.setCommandListener(this);
    alert.addCommand(yesUpdate);
    alert.addCommand(noUpdate);
    display.setCurrent(alert);
  }

  /**
   * A free space of 0 passes, as does anything above 500 bytes. From 1 to 500 it fails.
   */
  private boolean hasSpace() {
    if(storage.freeSpace() == 0) {
      return true;
    }
    if(storage.freeSpace() > 500) {
      return true;
    }
    return false;
  }

  private boolean hasSpaceFor(int spaceNeeded) {
    if(storage.freeSpace() == 0) {
      return true;
    }
    if(storage.freeSpace() > spaceNeeded) {
      return true;
    }
    return false;
  }

  /**
   * Removes the first inbox message with this id and stops there.
   */
  private void removeFromInbox(String messageId) {
    Vector inbox = folders[FOLDER_INBOX];
    int msgc = inbox.size();
    for(int i = 0; i < msgc; i++) {
      Msg msg = (Msg) inbox.elementAt(i);
      if(msg.getMessageId().equals(messageId)) {
        inbox.removeElementAt(i);
        return;
      }
    }
  }

  private void sendMessage() {
    Msg msg = new Msg();
    String emails = recipients;
    String subject = "";
    String body = "";
    // A forward copies the original body and prefixes its subject. A reply quotes the original
    // under the typed text. A new message uses the compose fields. Subjects are cut to 25
    // characters.
    if(forwarding) {
      body = currentMessage.getBody();
      subject = "fwd: " + currentMessage.getSubject();
    } else if(replying) {
      String replyText = composeBox.getString();
      body = replyText + "\n\n-- " + currentMessage.getFrom() + " wrote --\n" + currentMessage.getBody();
    } else {
      body = bodyField.getString();
      subject = subjectField.getString();
    }
    if(subject.length() > 25) {
      subject = subject.substring(0, 25);
    }
    // Replies go back to the original sender and keep its server id, which makes the outbox send
    // them as a reply rather than as a new mail. Reply-all adds the old recipients unless they are
    // missing or the literal text "null".
    if(replying || replyAll) {
      msg.setMessageId(currentMessage.getMessageId());
      subject = "re: " + currentMessage.getSubject();
      emails = currentMessage.getFrom();
      if(replyAll) {
        String cs = currentMessage.getRecipients();
        if(cs != null && !cs.equals("null")) {
          emails += ";" + cs;
        }
      }
    }
    // Recipients picked from the address book contain ';', so they are not added again. A single
    // typed or reply address is added when not already present.
    if(!replyAll && recipients.indexOf(";") == -1 && !isInAddressBook(emails)) {
      contacts.addElement(emails);
    }
    msg.setRecipients(emails);
    if(fromChoice != null) {
      int sel = fromChoice.getSelectedIndex();
      String from = (String) accounts.elementAt(sel);
      msg.setFrom(from);
    } else {
      msg.setFrom(selfAddress);
    }
    msg.setSubject(subject);
    if(sendLimit != -1 && attachmentName != null) {
      body += "\n[attached " + attachmentName + "]";
    }
    msg.setBody(body);
    // A photo message is marked with id 1, and its attachment list is its record id plus a comma.
    // The outbox send reads it back in that form.
    if(pendingImage != null) {
      msg.setId(1);
      msg.setAttachments(currentPhoto.recordId + ",");
    }
    pendingImage = null;
    folders[FOLDER_OUTBOX].addElement(msg);
    saveAll();
    forwarding = false;
    showMainMenu();
  }

  private boolean isInAddressBook(String email) {
    email = email.toLowerCase();
    int ac = contacts.size();
    for(int i = 0; i < ac; i++) {
      String addr = (String) contacts.elementAt(i);
      if(addr.toLowerCase().equals(email)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A message belongs to an account when the account address appears anywhere in its recipient
   * text.
   */
  private Vector messagesFor(String folder) {
    Vector filtered = new Vector();
    int msgc = folders[FOLDER_INBOX].size();
    for(int n = 0; n < msgc; n++) {
      Msg msg = (Msg) folders[FOLDER_INBOX].elementAt(n);
      if(msg.getRecipients().indexOf(folder) != -1) {
        filtered.addElement(msg);
      }
    }
    return filtered;
  }

  /**
   * The complement of messagesFor: inbox messages whose recipients contain none of the account
   * addresses.
   */
  private Vector messagesNotFromAccounts() {
    Vector filtered = new Vector();
    int c = accounts.size();
    String addresses[] = new String[c];
    for(int n = 0; n < c; n++) {
      addresses[n] = (String) accounts.elementAt(n);
    }
    int msgc = folders[FOLDER_INBOX].size();
    for(int i = 0; i < msgc; i++) {
      Msg msg = (Msg) folders[FOLDER_INBOX].elementAt(i);
      String to = msg.getRecipients();
      boolean hasFolder = false;
      for(int f = 0; !hasFolder && f < c; f++) {
        hasFolder = to.indexOf(addresses[f]) != -1;
      }
      if(!hasFolder) {
        filtered.addElement(msg);
      }
    }
    return filtered;
  }

  /**
   * Three matching messages with one unread give "(1)". With none unread they give "3".
   */
  private String countLabel(String folderName) {
    int msgCount = 0;
    int unreadCount = 0;
    int msgc = folders[FOLDER_INBOX].size();
    for(int n = 0; n < msgc; n++) {
      Msg msg = (Msg) folders[FOLDER_INBOX].elementAt(n);
      if(msg.getRecipients().indexOf(folderName) != -1) {
        msgCount++;
        if(msg.getBody() == null) {
          unreadCount++;
        }
      }
    }
    return (unreadCount > 0 ? "(" + unreadCount + ")" : "" + msgCount);
  }

  /**
   * Same labelling as countLabel, over the whole inbox.
   */
  private String inboxCountLabel() {
    int msgCount = 0;
    int unreadCount = 0;
    int msgc = folders[FOLDER_INBOX].size();
    for(int n = 0; n < msgc; n++) {
      Msg msg = (Msg) folders[FOLDER_INBOX].elementAt(n);
      msgCount++;
      if(msg.getBody() == null) {
        unreadCount++;
      }
    }
    return (unreadCount > 0 ? "(" + unreadCount + ")" : "" + msgCount);
  }

  private void showDeleteConfirm() {
    String question = "Are you sure you want to delete " + selectedAccount + " ?";
    Form confirmForm = new Form("Delete");
    confirmForm.append(question);
    confirmForm.setCommandListener(this);
    confirmForm.addCommand(confirmDeleteYes);
    confirmForm.addCommand(confirmDeleteNo);
    display.setCurrent(confirmForm);
  }

  /**
   * Keeps the captured bytes and format for okSavePhoto and clears the name so the save form
   * starts with a timestamp.
   */
  public final void showNewPhoto(byte imageBytes[], Image image, String format) {
    pendingImage = imageBytes;
    photoName = null;
    imageFormat = format;
    Displayable form = buildImageForm("New Photo", image, "");
    form.setCommandListener(this);
    form.addCommand(backPhotoCmd);
    form.addCommand(saveCmd);
    display.setCurrent(form);
  }

  private void showErrorAlert(String msg) {
    Alert alert = new Alert(appName + "!", msg, null, AlertType.ERROR);
    alert.setTimeout(5000);
    display.setCurrent(alert);
  }

  private void showSavePhoto() {
    Form form = new Form("Save photo");
    form.setCommandListener(this);
    String stamp = timestampName();
    String defaultName = "photo: " + stamp;
    photoNameField = new TextField("Photo name", defaultName, 35, TextField.ANY);
    form.append(photoNameField);
    form.addCommand(okSavePhoto);
    form.addCommand(cancelSave);
    display.setCurrent(form);
  }

  /**
   * A 2500-byte photo starts with bytes 0 to 1000 and then appends 1000 to 2000 and 2000 to 2500.
   * An image of exactly 1000 bytes takes this path and appends one empty block. The id from
   * startUpload is returned for sendWithUpload.
   */
  private int sendStoredImage(int id) throws Exception {
    PhotoRecord rec = PhotoStore.findPhoto(id);
    int rid = 0;
    byte bytes[] = rec.data;
    // An image smaller than one block goes up in a single startUpload call. Its id is what the
    // outgoing message refers to.
    if(bytes.length < 1000) {
      rid = mailService.startUpload(accountId, bytes, rec.jpeg);
    } else {
      // the first block starts the upload, the remaining blocks are appended to it
      int n = 0;
      int l = 1000;
      byte chunk[] = new byte[l - n];
      System.arraycopy(bytes, n, chunk, 0, l - n);
      rid = mailService.startUpload(accountId, chunk, rec.jpeg);
      for(boolean finished = false; !finished;) {
        n = l;
        l += 1000;
        if(l >= bytes.length) {
          l = bytes.length;
        }
        chunk = new byte[l - n];
        System.arraycopy(bytes, n, chunk, 0, l - n);
        mailService.appendUpload(rid, chunk);
        if(l == bytes.length) {
          finished = true;
        }
      }
    }
    return rid;
  }

  /**
   * The previous selection is kept when that row still exists after a delete or rename.
   */
  private void showPhotos() {
    int selected = -1;
    if(photoList != null) {
      selected = photoList.getSelectedIndex();
    }
    int c = photos.size();
    String images[] = new String[c];
    Image icons[] = new Image[c];
    for(int n = 0; n < c; n++) {
      PhotoRecord record = (PhotoRecord) photos.elementAt(n);
      images[n] = record.name;
      icons[n] = IconCache.myPics;
    }
    photoList = new List("My Photos", List.IMPLICIT, images, icons);
    photoList.setCommandListener(this);
    photoList.addCommand(openPhotoCmd);
    photoList.addCommand(deletePhotoCmd);
    photoList.addCommand(renameCmd);
    photoList.addCommand(backToMenu);
    if(midp2) {
      photoList.setSelectCommand(openPhotoCmd);
    }
    if(selected != -1 && selected < images.length) {
      photoList.setSelectedIndex(selected, true);
    }
    display.setCurrent(photoList);
  }

  /**
   * The image is read from the photo store by record id. An image that does not decode throws, and
   * the rename branch reports it.
   */
  private void showRenamePhoto() throws Exception {
    Form form = new Form("Rename photo");
    photoNameField = new TextField("Photo name", currentPhoto.name, 25, TextField.ANY);
    form.append(photoNameField);
    byte bytes[] = PhotoStore.findPhoto(currentPhoto.recordId).data;
    form.append(Image.createImage(bytes, 0, bytes.length));
    form.setCommandListener(this);
    form.addCommand(okRename);
    form.addCommand(backPhotoList);
    display.setCurrent(form);
  }

  private Displayable buildImageForm(String title, Image image, String alt) {
    Form form = new Form(title);
    ImageItem item = new ImageItem(alt, image, ImageItem.LAYOUT_CENTER, alt);
    form.append(item);
    return form;
  }

  /**
   * Only the text after '!' is read when there is one, and each entry must end in ';'.
   * "-4,!a.txt:300;" gives one entry "a.txt:300". Text after the last ';' is dropped, so "-4,-5,"
   * gives an empty list.
   */
  private Vector parseAttachments(String csList) {
    int sep = csList.indexOf("!");
    if(sep != -1) {
      csList = csList.substring(sep + 1);
    }
    Vector list = new Vector();
    int n = 0;
    int c = csList.indexOf(";");
    while(c != -1) {
      String attachStr = csList.substring(n, c);
      Attachment attach = new Attachment(attachStr);
      list.addElement(attach);
      n = c + 1;
      c = csList.indexOf(";", c + 1);
    }
    return list;
  }

  private Vector parseImageIds(String csList) {
    // Only the part before '!' holds ids, each followed by a comma. An empty or id-free list
    // gives an empty list, and a non-numeric entry throws NumberFormatException.
    int sep = csList.indexOf("!");
    if(sep != -1) {
      csList = csList.substring(0, sep);
    }
    Vector list = new Vector();
    int n = 0;
    int c = csList.indexOf(",");
    while(c != -1) {
      String idStr = csList.substring(n, c);
      Integer id = new Integer(Integer.parseInt(idStr));
      list.addElement(id);
      n = c + 1;
      c = csList.indexOf(",", c + 1);
    }
    return list;
  }

  /**
   * Photos are deleted with their message only when the "di" setting is on and the message is a
   * photo message (id 1).
   */
  private void deleteImagesOf(Msg deleteMsg) {
    if(settings.get("di") == null) {
      return;
    }
    if(deleteMsg.getId() == 1) {
      String attachments = deleteMsg.getAttachments();
      Vector ids = parseImageIds(attachments);
      int c = ids.size();
      for(int i = 0; i < c; i++) {
        Integer id = (Integer) ids.elementAt(i);
        removeImageById(id.intValue());
      }
      // The photo store is written now, so the photos stay deleted on the next start.
      try {
        PhotoStore.savePhotos(photos);
      } catch (Throwable err) {
        err.printStackTrace();
      }
    }
  }

  /**
   * Removes the first photo with this record id from the list in memory. deleteImagesOf saves the
   * list.
   */
  private void removeImageById(int imageId) {
    int c = photos.size();
    for(int i = 0; i < c; i++) {
      PhotoRecord rec = (PhotoRecord) photos.elementAt(i);
      if(rec.recordId == imageId) {
        photos.removeElementAt(i);
        return;
      }
    }
  }

  /**
   * Gives day/month/year hour:minute. Hour and minute are padded to two digits, day and month are
   * not.
   */
  private String timestampName() {
    Calendar cal = Calendar.getInstance();
    int hr = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    String hrStr = hr < 10 ? "0" + hr : "" + hr;
    String minStr = min < 10 ? "0" + min : "" + min;
    String stamp = cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + " " + hrStr + ":" + minStr;
    return stamp;
  }

  private void refreshAccounts() throws Exception {
    // The service's account list replaces the local one. Each address is stored lower-cased under
    // "acc.N" so the next start loads it, and keys past the list are dropped.
    accounts = mailService.listAccounts(accountId);
    syncPending = false;
    int c = accounts.size();
    for(int i = 0; i < c; i++) {
      String folderName = (String) accounts.elementAt(i);
      settings.put("acc." + i, folderName.toLowerCase());
    }
    // Removes acc.c, acc.c+1 and so on until a remove returns null. Three old accounts and two new
    // ones remove acc.2.
    for(int i = c; settings.remove("acc." + i) != null; i++);
  }

  /**
   * Limits come from settings, falling back to 5 messages and 500 characters when a value is
   * missing or does not parse. New messages play the alarm sound and are saved.
   */
  private int fetchMail() throws Exception {
    boolean changes = false;
    String maxMsgsStr = (String) settings.get("mxm");
    String maxLenStr = (String) settings.get("mxs");
    int maxMsgs = 5;
    int maxLen = 500;
    if(maxMsgsStr != null) {
      try {
        maxMsgs = Integer.parseInt(maxMsgsStr);
      } catch (Throwable ignore) {}
    }
    if(maxLenStr != null) {
      try {
        maxLen = Integer.parseInt(maxLenStr);
      } catch (Throwable ignore) {}
    }
    Vector messages = mailService.fetchMessages(accountId, maxMsgs, maxLen);
    int downloadCount = messages.size();
    for(int i = 0; i < downloadCount; i++) {
      Msg msg = (Msg) messages.elementAt(i);
      boolean added = insertSorted(msg, folders[FOLDER_INBOX]);
      if(added) {
        changes = true;
      }
    }
    if(changes) {
      AlertType.ALARM.playSound(display);
      saveAll();
    }
    return downloadCount;
  }

  private void showLicense() {
    Form licenseForm = new Form("License");
    licenseForm.append("I have read and I agree to the terms and conditions of use. ");
    // Accepting continues setup, and declining shuts the app down.
    licenseForm.append("The Terms and Conditions for using " + appName + " are available at " + "www.mailgateway.example");
    licenseForm.addCommand(acceptLicenseYes);
    licenseForm.addCommand(declineLicenseNo);
    licenseForm.setCommandListener(this);
    display.setCurrent(licenseForm);
  }

  /**
   * Rows follow attachmentsList, which openAttachCmd indexes.
   */
  private void showAttachments() {
    int c = attachmentsList.size();
    String items[] = new String[c];
    Image icons[] = new Image[c];
    for(int i = 0; i < c; i++) {
      Attachment attachment = (Attachment) attachmentsList.elementAt(i);
      items[i] = attachment.name + " (" + attachment.size + " bytes)";
      icons[i] = IconCache.clip;
    }
    List list = new List("Attachments", List.IMPLICIT, items, icons);
    list.addCommand(openAttachCmd);
    list.addCommand(backAttachCmd);
    list.setCommandListener(this);
    if(midp2) {
      list.setSelectCommand(openAttachCmd);
      list.setFitPolicy(List.TEXT_WRAP_ON);
    }
    display.setCurrent(list);
  }

  /**
   * Rows follow links, which openLinkCmd indexes.
   */
  private void showLinks() {
    int c = links.size();
    String items[] = new String[c];
    Image icons[] = new Image[c];
    for(int i = 0; i < c; i++) {
      items[i] = links.elementAt(i).toString().trim();
      icons[i] = IconCache.clip;
    }
    List list = new List("Links", List.IMPLICIT, items, icons);
    list.addCommand(openLinkCmd);
    list.addCommand(backAttachCmd);
    list.setCommandListener(this);
    if(midp2) {
      list.setSelectCommand(openLinkCmd);
      list.setFitPolicy(List.TEXT_WRAP_ON);
    }
    display.setCurrent(list);
  }

  /**
   * links is replaced for each message shown. A scan error is printed, and whatever was found
   * before it is kept.
   */
  private boolean extractLinks(String msg) {
    links = new Vector();
    try {
      collectLinks(msg, "http://");
    } catch (Throwable err) {
      err.printStackTrace();
    }
    if(links.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * The prefix is searched in the original text, so case matters. Characters are tested in lower
   * case but copied in their original case. Letters, digits and ":/._-~" are accepted. Trailing
   * '.', ':' or '/' are trimmed, so a link that ends a sentence loses the full stop. Repeated
   * links are listed once.
   */
  private void collectLinks(String msg, String prefix) {
    final String linkMeta = ":/._-~";
    char chars[] = msg.toLowerCase().toCharArray();
    int startFrom = msg.indexOf(prefix);
    while(startFrom != -1) {
      StringBuffer chunk = new StringBuffer();
      char c = chars[startFrom];
      while(startFrom < chars.length && (linkMeta.indexOf(c) != -1 || Character.isDigit(c) || c > '`' && c < '{')) {
        chunk.append(msg.charAt(startFrom));
        startFrom++;
        if(startFrom < chars.length) {
          c = chars[startFrom];
        }
      }
      char clean[] = chunk.toString().toCharArray();
      int end = clean.length - 1;
      char tail = clean[end];
      for(; end > 0 && (tail == '.' || tail == ':' || tail == '/'); tail = clean[end]) {
        end--;
      }
      String cleanLink = new String(clean, 0, end + 1);
      if(!links.contains(cleanLink)) {
        links.addElement(cleanLink);
      }
      if(startFrom < msg.length()) {
        startFrom = msg.indexOf(prefix, startFrom);
      } else {
        startFrom = -1;
      }
    }
  }

  private boolean isValidEmail(String email) {
    int index = email.indexOf("@");
    if(email.length() == 0 || index == -1) {
      return false;
    }
    index = email.indexOf(".", index);
    if(index == -1 || index == email.length() - 1) {
      return false;
    }
    return true;
  }

  /**
   * Runs on the task thread. register returns the account id and then the PIN. Clearing
   * activationForm makes the next account form a fresh one. On success the PIN form shows behind a
   * confirmation alert, and on failure an alert returns to the account form.
   */
  public final void registerAccount() {
    progressGauge.setLabel("Registering...");
    try {
      String email = SettingsForm.getEmail();
      String username = SettingsForm.getUserName();
      String password = SettingsForm.getPassword();
      String server = SettingsForm.getServer();
      String displayName = SettingsForm.getDisplayName();
      long ids[] = mailService.register(email, username, password, server, displayName);
      accountId = ids[0];
      accountPin = ids[1];
      settings.put("email", email);
      activationForm = null;
      refreshAccounts();
      saveAll();
      Form pinForm = showPinForm();
      Alert alert = new Alert("Registered");
      alert.setType(AlertType.CONFIRMATION);
      alert.setString("Swoop account created OK. When your PIN has arrived via email to your desktop client, use it to activate Swoop!");
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert, pinForm);
    } catch (Throwable err) {
      err.printStackTrace();
      Alert alert = new Alert("Error");
      alert.setType(AlertType.ERROR);
      alert.setString(err.getMessage());
      alert.setTimeout(8000);
      display.setCurrent(alert, activationForm);
    }
  }

  /**
   * Returns the application property, or null when it is not set.
   */
  public final String readAppProperty(String name) {
    return midlet.getAppProperty(name);
  }

  private MIDlet midlet;
  private String appName = "Swoop";
  private String gatewayUrl;
  private boolean paused;
  private boolean replyAll;
  private RemoteStub mailService;
  private AppStorage storage;
  private boolean loggedIn;
  /**
   * An id or PIN of -1 means no account is known yet.
   */
  private long accountId = -1;
  private long accountPin = -1;
  private Vector accounts = new Vector();
  private String selectedAccount;
  private boolean multiBox = false;
  private Hashtable settings = new Hashtable();
  /**
   * Starts true, so the first send/receive task logs in and reloads accounts. It is cleared after
   * that.
   */
  private boolean syncPending = true;
  private Msg currentMessage;
  private int currentIndex;
  private String recipients;
  private List mainList;
  private List messageList;
  private List addressList;
  private TextField subjectField;
  private TextField bodyField;
  private static String lowStorageMsg = "WARNING: low on available storage, please delete some messages";
  private int folderIndex;
  private Vector currentMessages;
  private Vector contacts = new Vector();
  /**
   * Indexes into folders and folderNames: 0 is the inbox, 1 the outbox and 2 sent items.
   */
  private static int FOLDER_INBOX = 0;
  private static int FOLDER_OUTBOX = 1;
  private static int FOLDER_SENT = 2;
  private Vector folders[] = new Vector[] {
   new Vector(), new Vector(), new Vector()
  };
  private String folderNames[] = new String[] {
   "Inbox", "Outbox", "Sent items"
  };
  private boolean forwarding;
  private boolean replying;
  private Command lastCommand;
  private Display display;
  private Gauge progressGauge;
  private Command yesUpdate = new Command("Yes", Command.ITEM, 0);
  private Command noUpdate = new Command("No", Command.ITEM, 1);
  private Command exitCmd = new Command("Exit", Command.EXIT, 0);
  private Command okLogin = new Command("OK", Command.ITEM, 0);
  private Command registerCmd = new Command("Register", Command.ITEM, 0);
  private Command loginCmd = new Command("Login", Command.ITEM, 1);
  private Command okPin = new Command("OK", Command.ITEM, 0);
  private Command okEmailSetup = new Command("OK", Command.ITEM, 0);
  private Command backCmd = new Command("Back", Command.BACK, 0);
  private Command backToMenu = new Command("Back", Command.BACK, 0);
  private Command connectCmd = new Command("Connect", Command.ITEM, 0);
  private Command loginAccount = new Command("Login", Command.ITEM, 0);
  private Command okEmailEntry = new Command("OK", Command.OK, 0);
  private Command openCmd = new Command("Open", Command.ITEM, 0);
  private Command emptyFolder = new Command("Empty", Command.ITEM, 1);
  private Command composeCmd = new Command("Compose", Command.ITEM, 1);
  private Command deleteContact = new Command("Delete", Command.ITEM, 2);
  private Command okEmailTo = new Command("OK", Command.OK, 0);
  private Command okNewContact = new Command("OK", Command.OK, 0);
  private Command liveUpdate = new Command("Live update", Command.ITEM, 2);
  private Command sendReceive = new Command("Send/Receive", Command.ITEM, 1);
  private Command addressBookCmd = new Command("Address book", Command.ITEM, 2);
  private Command addAccount = new Command("Add account", Command.ITEM, 3);
  private Command deleteAccount = new Command("Delete account", Command.ITEM, 4);
  private Command confirmDeleteYes = new Command("Yes", Command.OK, 0);
  private Command confirmDeleteNo = new Command("No", Command.BACK, 0);
  private Command okTestEmail = new Command("OK", Command.OK, 0);
  private Command readMessage = new Command("Read", Command.ITEM, 0);
  private Command replyCmd = new Command("Reply", Command.ITEM, 0);
  private Command replyAllCmd = new Command("Reply to all", Command.ITEM, 1);
  private Command forwardCmd = new Command("Forward", Command.ITEM, 1);
  private Command showImagesCmd = new Command("Show images", Command.ITEM, 0);
  private Command openDocsCmd = new Command("Open docs", Command.ITEM, 1);
  private Command openAttachCmd = new Command("Open", Command.ITEM, 0);
  private Command openLinksCmd = new Command("Open links", Command.ITEM, 2);
  private Command openLinkCmd = new Command("Open", Command.ITEM, 0);
  private Command backAttachCmd = new Command("Back", Command.BACK, 0);
  private Command saveDraftCmd = new Command("Save", Command.ITEM, 1);
  private Command sendNowCmd = new Command("Send now", Command.ITEM, 0);
  private Command sendNowAddrCmd = new Command("Send now", Command.ITEM, 0);
  private Command deleteMsgCmd = new Command("Delete", Command.ITEM, 1);
  private Command deleteReadCmd = new Command("Delete", Command.ITEM, 1);
  private Command deleteCurrentCmd = new Command("Delete", Command.ITEM, 1);
  private Command addContactCmd = new Command("Add contact", Command.ITEM, 2);
  private Command addContactFromList = new Command("Add contact", Command.ITEM, 2);
  private Command deleteMultipleCmd = new Command("Delete multiple", Command.ITEM, 2);
  private Command backMsgCmd = new Command("Back", Command.BACK, 0);
  private Command captureCmd = new Command("Capture", Command.ITEM, 0);
  private Command backPhotoCmd = new Command("Back", Command.BACK, 0);
  private Command saveCmd = new Command("Save", Command.BACK, 0);
  private Command okSavePhoto = new Command("OK", Command.OK, 0);
  private Command cancelSave = new Command("Cancel", Command.CANCEL, 0);
  private Command emailCmd = new Command("Email", Command.CANCEL, 0);
  private Command okMailToOptions = new Command("OK", Command.OK, 0);
  private Command openPhotoCmd = new Command("Open", Command.ITEM, 0);
  private Command deletePhotoCmd = new Command("Delete", Command.ITEM, 1);
  private Command renameCmd = new Command("Rename", Command.ITEM, 2);
  private Command backPhotoList = new Command("Back", Command.BACK, 0);
  private Command emailPhotoCmd = new Command("Email to", Command.ITEM, 0);
  private Command okRename = new Command("OK", Command.OK, 0);
  private Command openAccountCmd = new Command("Open", Command.ITEM, 0);
  private Command backInboxes = new Command("Back", Command.BACK, 0);
  private Command backMessages = new Command("Back", Command.BACK, 0);
  private Command saveSettingsCmd = new Command("Save", Command.ITEM, 0);
  private Command acceptLicenseYes = new Command("Yes", Command.OK, 1);
  private Command declineLicenseNo = new Command("No", Command.CANCEL, 0);
  private Command attachSendCmd = new Command("Attach/Send", Command.ITEM, 1);
  /**
   * The sender set on mail from the default account. The outbox send and the detail screen compare
   * against it.
   */
  private static String selfAddress = "ME";
  private Form activationForm;
  private CameraCanvas photoCanvas;
  private Vector photos = new Vector();
  private List photoList;
  /**
   * The lowest photo record id in use. New photo ids are taken by decrementing it.
   */
  private int nextPhotoId = -1;
  private Displayable currentDisplayable;
  private boolean cameraSupported;
  private boolean midp2;
  private Vector attachmentsList;
  private String selectedAttachmentId;
  private Form messageForm;
  private Vector links;
  private boolean canAttach;
  private ChoiceGroup fromChoice;
  /**
   * -1 lets Save queue a draft and makes the outbox use a plain send. Another value is passed to
   * sendWithUpload.
   */
  private int sendLimit = -1;
  private String attachmentName;
  private boolean demoMode;
  private byte[] pendingImage;
  private String photoName;
  private String imageFormat;
  private PhotoRecord currentPhoto;
  private TextField emailField;
  private TextField pinField;
  private TextBox composeBox;
  private TextField addressField;
  private TextField photoNameField;
}
