/*
 * Ties a CommandExecutor's listener events to the UI of one activity for one device. An
 * authorization failure opens a password prompt. Its token is stored under the device serial
 * before the success action runs. A lost connection shows a device-not-available dialog whose
 * retry resubmits a conference info request, and a reconnect dismisses it. setExecutor and
 * setLoginSuccessAction must be called before logIn or any listener callback, as both fields are
 * used without checks.
 */
package app.command;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.GetAccessToken;
import com.mitevo.phoenix.commands.GetConferenceInfoCommand;
import com.mitevo.phoenix.commands.GetWindowCommand;
import com.mitevo.phoenix.commands.SetAccessToken;
import com.mitevo.phoenix.commands.LoginCommand;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.utils.ObjectStorage;

import logging.Logger;

public class LoginFlowController implements CommandExecutor.CommandExecutorListener {
   private final Device device;
   private CommandExecutor executor;
   private Runnable loginSuccessAction;
   /**
    * Non-null while a prompt is open, so repeated authorization failures do not stack prompts.
    */
   private PasswordLoginController passwordPrompt;
   private final AppCompatActivity activity;
   /**
    * The open error dialog; null lets the next connection loss show a new one.
    */
   private DialogFragment loginDialog;

   public LoginFlowController(AppCompatActivity activity, Device device) {
      this.activity = activity;
      this.device = device;
   }

   /**
    * Serves as the prompt's cancel action: cancelling the password closes the activity.
    */
   private void finishActivity() {
      this.activity.finish();
      this.passwordPrompt = null;
   }

   private void requestConferenceInfo() {
      // Clearing the field first lets a later connection loss show the dialog again.
      this.loginDialog = null;
      this.executor.submit(new GetConferenceInfoCommand(this.device));
   }

   private void showErrorDialog() {
      // One dialog at a time, and none once the activity is finishing.
      if (this.loginDialog == null && !this.activity.isFinishing()) {
         Logger.debug("Showing error dialog…");
         this.loginDialog = DialogFactory.Companion.showDeviceNotAvailable(this.activity, this::requestConferenceInfo, this.activity::finish);
      }

   }

   @Override
   public void onAuthorizationRequired(Command command) {
      if (this.passwordPrompt == null && !this.activity.isFinishing()) {
         // The prompt submits its login commands to the same executor whose failure raised this
         // call.
         this.passwordPrompt = new PasswordLoginController(this.activity, this.executor);
         this.passwordPrompt.showPasswordPrompt(this.device.getPasswordType(), this::finishActivity, this::onTokenReceived);
      }

   }

   private void onTokenReceived(LoginCommand command, GetAccessToken.AccessToken token) {
      // A null token still runs the success action; it arrives when login succeeded but fetching
      // the token failed.
      this.passwordPrompt = null;
      // Kept under the serial, so the meeting service's own connection logs in with it too.
      if (token != null) {
         ObjectStorage.save(this.activity, token, this.device.getSerialNumber());
      }
      this.loginSuccessAction.run();
   }

   @Override
   public void onConnectionLost() {
      this.showErrorDialog();
   }

   @Override
   public void onReconnected() {
      if (this.loginDialog != null) {
         this.loginDialog.dismiss();
         this.loginDialog = null;
      }

   }

   /**
    * Logs the executor's connection in with the token stored for the device; without one, reads
    * the window list, which asks for the password when the device wants one.
    */
   public void logIn() {
      GetAccessToken.AccessToken token = ObjectStorage.load(this.activity, GetAccessToken.AccessToken.class, this.device.getSerialNumber());
      this.executor.submit(token != null ? new SetAccessToken(null, token, "LoginFlowController", this.device.getSerialNumber()) : new GetWindowCommand(null));
   }

   public void setExecutor(CommandExecutor executor) {
      this.executor = executor;
   }

   public void setLoginSuccessAction(Runnable loginSuccessAction) {
      this.loginSuccessAction = loginSuccessAction;
   }
}
