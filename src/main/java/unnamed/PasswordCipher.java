/*
 * Turns strings into uppercase hex ciphertext and back with a password-based javax.crypto cipher.
 * encrypt takes the UTF-8 bytes through encryptBytes, then writes two hex characters per byte via
 * bytesToHex and appendHex. decrypt runs the reverse path through hexToBytes and decryptBytes. The
 * mode set by the constructor chooses, inside each method, where the key comes from and where
 * errors go. encrypt and decrypt are synchronized on the instance, so calls on one instance do not
 * overlap.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import telsanix.driver.OsmandApplication;

public final class PasswordCipher {
    // 0: fixed password, errors printed; 1: password taken from the application, errors logged there
    public final int mode;
    public String password;
    /**
     * In mode 1 this holds the application that supplies cipherPassword and receives logs; every
     * mode 1 path casts it back.
     */
    public Object obj;

   public PasswordCipher() {
      this.mode = 0;
      this.password = "PBE_PASSWORD_PLACEHOLDER";
      this.obj = "0123456789ABCDEF";
   }

   public PasswordCipher(OsmandApplication app) {
      this.mode = 1;
      this.password = "0123456789ABCDEF";
      this.obj = app;
   }

   /**
    * Mode 1 path of encrypt: any failure, including in getBytes, is logged and yields an empty
    * string instead of an exception.
    */
   private synchronized String encryptSafe(String strr) {
      try {
         return this.bytesToHex(this.encryptBytes(strr.getBytes("UTF8")));
      } catch (Exception e) {
         ((OsmandApplication)this.obj).logException(e);
         return "";
      }
   }

   /**
    * Writes the high nibble, then the low nibble, as uppercase hex. Masking with 15 after the
    * shift keeps the index in 0..15 even for negative bytes, so (byte) -1 gives "FF" and 0x3A
    * gives "3A".
    */
   public final void appendHex(StringBuffer buffer, byte value) {
      if (this.mode == 0) {
         buffer.append("0123456789ABCDEF".charAt(value >> 4 & 15));
         buffer.append("0123456789ABCDEF".charAt(value & 15));
         return;
      }
      int high = value >> 4 & 15;
      try {
         buffer.append("0123456789ABCDEF".charAt(high));
         buffer.append("0123456789ABCDEF".charAt(value & 15));
      } catch (Exception e) {
         ((OsmandApplication)this.obj).logException(e);
      }
   }

   public final synchronized String decrypt(String strr) {
      // Input under 8 characters is returned unchanged, without a decryption attempt.
      if (strr.length() >= 8) {
         byte[] plain = this.decryptBytes(this.hexToBytes(strr));
         // a line that does not decrypt is kept as it came
         if (plain != null) {
            strr = new String(plain);
         }
      }
      return strr;
   }

   /**
    * A null array, which encryptBytes returns on failure, yields the empty string. Otherwise the
    * buffer is sized to exactly two characters per byte.
    */
   public final String bytesToHex(byte[] arr) {
      String result = "";
      if (this.mode == 0) {
         if (arr != null) {
            StringBuffer buffer = new StringBuffer(arr.length * 2);
            for (int i = 0; i < arr.length; ++i) {
               this.appendHex(buffer, arr[i]);
            }
            result = buffer.toString();
         }
         return result;
      }
      if (arr != null) {
         try {
            StringBuffer buffer = new StringBuffer(arr.length * 2);
            for (int i = 0; i < arr.length; ++i) {
               this.appendHex(buffer, arr[i]);
            }
            result = buffer.toString();
         } catch (Exception e) {
            ((OsmandApplication)this.obj).logException(e);
            ((OsmandApplication)this.obj).log(StringUtils.newBuilder("buf.length=").append(arr.length).toString());
         }
      }
      return result;
   }

   /**
    * In mode 0 an unsupported encoding surfaces as the declared exception. Mode 1 hands off to
    * encryptSafe, which catches it.
    */
   public final synchronized String encrypt(String strr) throws UnsupportedEncodingException {
      if (this.mode == 0) {
         return this.bytesToHex(this.encryptBytes(strr.getBytes("UTF8")));
      }
      return this.encryptSafe(strr);
   }

   public final byte[] decryptBytes(byte[] data) {
      if (this.mode != 0) {
         // Mode 1 rebuilds the key spec from the application's cipherPassword on every call, so a
         // changed password takes effect on the next call.
         PBEParameterSpec paramSpec = new PBEParameterSpec(new byte[0], 20);
         char[] chars = new char[((OsmandApplication)this.obj).cipherPassword.length()];
         String key = ((OsmandApplication)this.obj).cipherPassword;
         key.getChars(0, key.length(), chars, 0);
         PBEKeySpec keySpec = new PBEKeySpec(chars);
         Exception error;
         try {
            SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("");
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, paramSpec);
            return cipher.doFinal(data);
         } catch (BadPaddingException e) {
            error = e;
            // a padding failure switches off encryption on the server message handler
            ServerConnection connection = ((OsmandApplication)this.obj).serverConnection;
            if (connection != null) {
               ServerMessageHandler handler = connection.messageHandler;
               if (handler != null) {
                  handler.encryptionEnabled = false;
               }
            }
         } catch (Exception e) {
            error = e;
         }
         ((OsmandApplication)this.obj).logException(error);
         return null;
      } else {
         // Mode 0 derives the key the same way from the password field, but only prints failures.
         PBEParameterSpec paramSpec = new PBEParameterSpec(new byte[0], 20);
         char[] chars = new char[this.password.length()];
         this.password.getChars(0, this.password.length(), chars, 0);
         PBEKeySpec keySpec = new PBEKeySpec(chars);
         try {
            SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("");
            cipher.init(2, secretKey, paramSpec);
            return cipher.doFinal(data);
         } catch (Exception e) {
            e.printStackTrace();
         }
         return null;
      }
   }

   public final byte[] encryptBytes(byte[] arr) {
      if (this.mode != 0) {
         PBEParameterSpec paramSpec = new PBEParameterSpec(new byte[0], 20);
         char[] chars = new char[((OsmandApplication)this.obj).cipherPassword.length()];
         String key = ((OsmandApplication)this.obj).cipherPassword;
         key.getChars(0, key.length(), chars, 0);
         PBEKeySpec keySpec = new PBEKeySpec(chars);
         byte[] result = null;

         try {
            SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("");
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, secretKey, paramSpec);
            result = cipher.doFinal(arr);
            return result;
         } catch (Exception e) {
            ((OsmandApplication)this.obj).logException(e);
            // On failure, result is still null, so bytesToHex turns it into an empty string.
            return result;
         }
      } else {
         PBEParameterSpec paramSpec = new PBEParameterSpec(new byte[0], 20);
         char[] chars = new char[this.password.length()];
         this.password.getChars(0, this.password.length(), chars, 0);
         PBEKeySpec keySpec = new PBEKeySpec(chars);
         byte[] result = null;

         try {
            SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("");
            cipher.init(1, secretKey, paramSpec);
            result = cipher.doFinal(arr);
         } catch (Exception e) {
            e.printStackTrace();
            return result;
         }

         return result;
      }
   }

   /**
    * Reads two characters per byte, so an odd trailing character is ignored. "FF" parses to 255,
    * and byteValue wraps it to -1.
    */
   public final byte[] hexToBytes(String hex) {
      if (this.mode == 0) {
         // In mode 0, a bad pair throws NumberFormatException to the caller.
         int length = hex.length() / 2;
         byte[] bytes = new byte[length];

         for (int i = 0; i < length; ++i) {
            int start = i * 2;
            bytes[i] = Integer.valueOf(hex.substring(start, start + 2), 16).byteValue();
         }

         return bytes;
      }

      byte[] bytes;
      try {
         int length = hex.length() / 2;
         bytes = new byte[length];
         for (int i = 0; i < length; ++i) {
            int start = i * 2;
            int end = start + 2;
            // In mode 1, a bad pair such as "G1" is logged, its byte stays 0 and parsing goes on.
            // Only a failure outside the loop, such as a null string, makes the result null.
            try {
               bytes[i] = Integer.valueOf(hex.substring(start, end), 16).byteValue();
            } catch (Exception e) {
               ((OsmandApplication)this.obj).log("hexString:" + hex + "" + i + "hexString.substring(2*i, 2*i+2):"
                       + hex.substring(start, end));
               ((OsmandApplication)this.obj).logException(e);
            }
         }
      } catch (Exception e) {
         ((OsmandApplication)this.obj).logException(e);
         bytes = null;
      }
      return bytes;
   }
}
