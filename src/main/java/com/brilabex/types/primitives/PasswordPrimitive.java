/*
 * Holds a password only as ciphertext and decrypts it on demand, as the PASSWORD base type.
 * setValue encrypts plaintext with the default key, and getValue decrypts with whichever key name
 * SecurityKeys currently reports; setValue refuses to run unless that name equals the internal
 * one. Data from strings, XML and streams all pass through convertedPasswordPrimitive, which picks
 * legacy migration, plaintext or ciphertext handling from the options. Every outgoing format goes
 * through the private getValue(SerializationOptions), which strips, reveals or re-encrypts the
 * value.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.security.encryption.SecureBytes;
import com.brilabex.security.encryption.SecureShared;
import com.brilabex.security.encryption.SecurityKeys;
import com.brilabex.types.BaseTypes;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public class PasswordPrimitive
    implements IPrimitiveType<PasswordPrimitive, String>, Cloneable {
  
  // The internal key name is null, so each Objects.equals check against it asks whether
  // SecurityKeys reports no key name.
  private static final String INTERNAL_ENCRYPTION_KEY_NAME = null;
  
  // An empty string means no password; getDecryptedValue returns "" for it without consulting any
  // key.
  private String _encryptedValue = "";

  @BrilabexExtensionApiMethod(since = {6, 6})
  public PasswordPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public PasswordPrimitive(String value) {
    this(value, false);
  }
  
  // With valueIsEncrypted true the text is stored untouched, which lets clone and ciphertext
  // imports skip re-encryption; false routes through setValue.
  PasswordPrimitive(String value, boolean valueIsEncrypted) {
    if (valueIsEncrypted) {
      _encryptedValue = value;
    } else {
      setValue(value);
    }
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.PASSWORD;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getValue() {
    return this.getValue(SecurityKeys.getEncryptionKeyName());
  }

  private String getValue(String encryptionKeyName) {
    try {
      return PasswordPrimitive.getDecryptedValue(this._encryptedValue, encryptionKeyName);
    } catch (Exception e) {
      // Wraps checked decryption failures so the interface getters stay unchecked.
      throw new RuntimeException(e);
    }
  }
  
  // This getter is to be used ONLY for serialization purposes!!
  private final String getValue(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    final String value;
    // Stripping wins over universal: with both set the output is "". Universal emits plaintext;
    // otherwise the output is ciphertext for the current key name, either the stored text when
    // that name is the internal one, or the value decrypted with the internal key and re-encrypted
    // with the named key.
    if (options.mustStripSecrets()) {
      value = "";
    } else if (options.isUniversalPassword()) {
      value = this.getStringValue();
    } else {
      
      String encryptionKeyName = SecurityKeys.getEncryptionKeyName();
      
      if (Objects.equals(encryptionKeyName, INTERNAL_ENCRYPTION_KEY_NAME)) {
        value = this.getEncryptedValue();
      } else {
        String currentValue = this.getValue(INTERNAL_ENCRYPTION_KEY_NAME);
        // Returns directly; the result is not stored, so the field stays encrypted under the
        // internal key.
        return SecureBytes.encode(currentValue, StandardCharsets.UTF_8, SecurityKeys.getEncryptionKey(encryptionKeyName));
      }
    }
    return value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this.getValue();
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(String value) {
    
    String encryptionKeyName = SecurityKeys.getEncryptionKeyName();
    
    if (!Objects.equals(encryptionKeyName, INTERNAL_ENCRYPTION_KEY_NAME)) {
      throw new RuntimeException("Setting a value with an encryption key name that is not the internal encryption key name is unsupported");
    }
    
    // Null and empty both clear the password to "" rather than encrypting an empty string.
    if (StringUtilities.isNullOrEmpty(value)) {
      this._encryptedValue = "";
      return;
    }
    try {
      
      this._encryptedValue = SecureBytes.encode(value, StandardCharsets.UTF_8, SecurityKeys.getEncryptionKey());
      
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() throws Exception {
    // Exposes ciphertext, never plaintext.
    return this.getEncryptedValue();
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getEncryptedValue() throws Exception {
    if (this._encryptedValue == null) {
      return "";
    }
    return this._encryptedValue;
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public static String getDecryptedValue(String encryptedValue) throws Exception {
    return PasswordPrimitive.getDecryptedValue(encryptedValue, SecurityKeys.getEncryptionKeyName());
  }
  
  private static String getDecryptedValue(String encryptedValue, String encryptionKeyName) throws Exception {

    String decryptedValue = "";
    // Skips decryption for null or empty input, so an unset password decrypts to "".
    if (StringUtilities.isNullOrEmpty(encryptedValue) == false) {

      decryptedValue = SecureBytes.decode(encryptedValue, StandardCharsets.UTF_8, SecurityKeys.getEncryptionKey(encryptionKeyName));
    }
    return decryptedValue;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // Compares this decrypted password lexicographically with a plain String argument.
    return this.getValue().compareTo((String) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(PasswordPrimitive v1, PasswordPrimitive v2) {
    // Both sides are decrypted, so ordering reflects plaintext, not ciphertext.
    return v1.getValue().compareTo(v2.getValue());
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public static PasswordPrimitive convertFromObject(Object data) throws Exception {
    return PasswordPrimitive.convertFromObject(data, new SerializationOptions());
  }

  public static PasswordPrimitive convertFromObject(Object data, SerializationOptions options) throws Exception {
    if (data instanceof String) {
      return PasswordPrimitive.convertedPasswordPrimitive((String) data, options);
    }
    if (data instanceof Document) {
      return PasswordPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    // Any other object is converted through its toString and then handled like string input.
    return PasswordPrimitive.convertedPasswordPrimitive(data.toString(), options);
  }
  
  
  private static PasswordPrimitive convertedPasswordPrimitive(String data, SerializationOptions options) throws Exception {
    
    // Null options skip both first branches and land in the ciphertext path, where the decryption
    // test always runs.
    if (null != options && options.needsPasswordMigration()) {
      
      // Decrypt with the legacy scheme, then re-encrypt with the current
      // encryption key through a new PasswordPrimitive
      String oldDecryptedValue = SecureShared.decrypt(data);
      // The public constructor re-encrypts through setValue, so this throws if the current key
      // name is not the internal one.
      return new PasswordPrimitive(oldDecryptedValue);

    } else if (null != options && options.isUniversalPassword()) {
      
      // Universal data is plaintext and is encrypted here.
      return new PasswordPrimitive(data);
      
    } else {
      
      if(options == null || !options.isBypassDecrpytTest()) {
        // A failed decryption throws here before anything is stored; the decrypted result itself
        // is discarded.
        PasswordPrimitive.getDecryptedValue(data); // performs a test to make sure we can decrypt it
      }
      
      // Stored as received, since it already is ciphertext.
      return new PasswordPrimitive(data, true);
    }
  }
  

  public static PasswordPrimitive convertFromXML(Element data, SerializationOptions options) throws Exception {
    try {
      return PasswordPrimitive.convertedPasswordPrimitive(XMLUtilities.getNodeValue(data), options);
    } catch (Exception e) {
      throw e;
    }

  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public PasswordPrimitive clone() {
    // Copies the ciphertext as it is, avoiding a decrypt and re-encrypt cycle.
    return new PasswordPrimitive(this._encryptedValue, true);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PasswordPrimitive)) {
      return false;
    }

    PasswordPrimitive that = (PasswordPrimitive) obj;
    // Compares decrypted values, so two different ciphertexts of the same password are equal.
    return StringUtilities.areEquivalent(this.getValue(), that.getValue());
  }

  @Override
  public int hashCode() {
    if (this._encryptedValue == null) {
      return 0;
    }
    // Hashes the stored ciphertext string; a null field gives 0.
    return this._encryptedValue.hashCode();
  }

  public static PasswordPrimitive readFromStream(EnhancedDataInputStream dis, SerializationOptions options) throws Exception {
    try {
      // The stream holds a UTF-8 string that gets the same handling as string input.
      return PasswordPrimitive.convertedPasswordPrimitive(dis.readUTF8(), options);
    } catch (Exception e) {
      throw e;
    }
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    return getValue(options);
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    String value = getValue(options);
    // CDATA keeps the value as literal text inside the XML.
    return element.getOwnerDocument().createCDATASection(value);
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    // Written with writeUTF8 so readFromStream can read it back with readUTF8.
    dos.writeUTF8(getValue(options));
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    generator.writeString(getValue(options));
  }
}
