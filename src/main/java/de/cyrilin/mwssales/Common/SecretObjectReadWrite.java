/*
 * Saves one Serializable object to a file in encrypted form and reads it back, using a Blowfish
 * key held for the instance. writeObject seals the object with the cipher and then writes the
 * sealed object through a cipher stream, so the file carries two layers of encryption. loadObject
 * undoes them in reverse order, first through the decrypting stream and then with getObject.
 * isFile tells whether the file exists, and delete removes it.
 */
package de.cyrilin.mwssales.Common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecretObjectReadWrite
{

	/**
	 * writeObject and loadObject both use this key, so a file reads back only under the key it was
	 * written with.
	 */
	private final SecretKey key64;
	private String filename = null;

	public SecretObjectReadWrite(String filename)
	{
		byte key[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
		this.key64 = new SecretKeySpec(key, "Blowfish");
		this.filename = filename;
	}

	// ************************************************************************
	// ********************** isFile **********************
	// ************************************************************************
	public Boolean isFile()
	{
		File f = new File(filename);

		// True only for an existing path that is not a directory; a null filename makes the File
		// constructor throw NullPointerException.
		return ((f.exists()) && !(f.isDirectory()));
	}

	// ************************************************************************
	// ********************** Write **********************
	// ************************************************************************
	public void writeObject(Serializable obj) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, IllegalBlockSizeException
	{
		if (filename == null)
		{
			// A null filename skips the write silently, whereas loadObject has no such check.
			return;
		}

		final Cipher cipher = getDefaultCipher();
		cipher.init(Cipher.ENCRYPT_MODE, key64);

		// SealedObject encrypts the serialized object at once, which leaves the cipher in its
		// initialized state for the stream below.
		final SealedObject sealedObject = new SealedObject(obj, cipher);

		final CipherOutputStream cipherOutputStream = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(filename)), cipher);

		final ObjectOutputStream outputStream = new ObjectOutputStream(cipherOutputStream);

		outputStream.writeObject(sealedObject);
		// Closing the object stream also closes the cipher stream, which processes the final
		// cipher block and flushes the file.
		outputStream.close();
	}

	// ************************************************************************
	// ********************** Read/Load **********************
	// ************************************************************************
	public Object loadObject() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, IllegalBlockSizeException, ClassNotFoundException, BadPaddingException
	{
		final Cipher cipher = getDefaultCipher();
		cipher.init(Cipher.DECRYPT_MODE, key64);

		final CipherInputStream cipherInputStream = new CipherInputStream(new BufferedInputStream(new FileInputStream(filename)), cipher);
		final ObjectInputStream inputStream = new ObjectInputStream(cipherInputStream);

		// The cast throws ClassCastException if the file holds anything other than a SealedObject.
		final SealedObject sealedObject = (SealedObject) inputStream.readObject();
		return sealedObject.getObject(cipher);
	}

	private Cipher getDefaultCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		// Only the algorithm name is given, so mode and padding are the provider's defaults.
		return Cipher.getInstance("Blowfish");
	}

	public void delete()
	{
		try
		{
			File file = new File(filename);
			// The boolean result is ignored, so a missing file or a failed delete passes silently;
			// only exceptions, such as the one from a null filename, reach the log.
			file.delete();
		}
		catch (Exception e)
		{
			Log.d("SecretObjectReadWrite", e.getMessage());
		}
	}

}
