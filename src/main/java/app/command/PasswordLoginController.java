/*
 * Drives a login from a password dialog. The entered secret is sent at user level as a password
 * and, if that fails, once more as a PIN. On success an access token is fetched and handed to the
 * caller together with a LoginCommand describing the login that worked. Every step goes through
 * the given CommandSink and is submitted from the previous step's callback.
 */
package app.command;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.GetAccessToken;
import com.mitevo.phoenix.commands.LoginCommand;
import com.mitevo.phoenix.commands.PasswordType;
import com.mitevo.phoenix.commands.PinCommand;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.dialogs.TextCallback;

import app.resources.StringRes;

public class PasswordLoginController {
   private final CommandSink commandSink;
   /**
    * Must be an AppCompatActivity when showPasswordPrompt is used, as it is cast for the fragment
    * manager.
    */
   private final Context context;

   public PasswordLoginController(Context context, CommandSink commandSink) {
      this.context = context;
      this.commandSink = commandSink;
   }

   // Logs in with the secret as password; when that fails it is retried once as PIN.
   private void performLogin(boolean isAdmin, String secret, boolean usePin, LoginTokenCallback tokenCallback, Runnable onDone, TextCallback errorCallback) {
      LoginCommand.LEVEL level;
      if (isAdmin) {
         level = LoginCommand.LEVEL.ADMIN;
      } else {
         level = LoginCommand.LEVEL.USER;
      }

      String pin;
      String password;
      // Exactly one of password and pin carries the secret; the other is empty.
      if (usePin) {
         pin = secret;
         password = "";
      } else {
         password = secret;
         pin = "";
      }

      Command.Callback loginCallback = new Command.Callback() {
         public void handleLoginResult(Void unused) {
            // Built with the same values as the login that succeeded and passed to the token
            // callback; it is not submitted.
            LoginCommand loginCommand = new LoginCommand(null, level, password, pin);
            commandSink.submit(new GetAccessToken(new Command.Callback() {
               public void handleAccessToken(GetAccessToken.AccessToken accessToken) {
                  if (tokenCallback != null) {
                     tokenCallback.onLoginComplete(loginCommand, accessToken);
                  }

                  // onDone runs whether the token fetch succeeds or fails; a failed fetch reports
                  // a null token.
                  onDone.run();
               }

               @Override
               public void onError(Exception exception) {
                  if (tokenCallback != null) {
                     tokenCallback.onLoginComplete(loginCommand, null);
                  }

                  onDone.run();
               }

               @Override
               public void onResult(Object result) {
                  this.handleAccessToken((GetAccessToken.AccessToken)result);
               }
            }));
         }

         @Override
         public void onError(Exception exception) {
            // A failed password attempt is retried once as PIN; a failed PIN attempt shows the
            // login_failed text and does not call onDone.
            if (!usePin) {
               performLogin(isAdmin, secret, true, tokenCallback, onDone, errorCallback);
            } else {
               errorCallback.onText(context.getString(StringRes.login_failed));
            }

         }

         @Override
         public void onResult(Object result) {
            // The login reply carries no value and is cast to Void.
            this.handleLoginResult((Void)result);
         }
      };
      this.commandSink.submit(new LoginCommand(loginCallback, level, password, pin));
   }

   private void loginWithPassword(LoginTokenCallback tokenCallback, String secret, Runnable onDone, TextCallback errorCallback) {
      // Prompt logins always use user level and start with the password attempt.
      this.performLogin(false, secret, false, tokenCallback, onDone, errorCallback);
   }

   public void showPasswordPrompt(PasswordType type, Runnable onCancel, LoginTokenCallback tokenCallback) {
      // For PIN devices a PinCommand without callback is sent before the dialog opens.
      if (type == PasswordType.PIN) {
         this.commandSink.submit(new PinCommand(null, true));
      }

      // The dialog calls back with the entered secret plus its own done and error hooks, which
      // pass unchanged into performLogin.
      DialogFactory.Companion.showPasswordDialog(((AppCompatActivity)this.context).getSupportFragmentManager(), this.context, false, type, (secret, onDone, errorCallback) -> this.loginWithPassword(tokenCallback, secret, onDone, errorCallback), onCancel);
   }

   public interface LoginTokenCallback {
      void onLoginComplete(LoginCommand command, GetAccessToken.AccessToken token);
   }
}
