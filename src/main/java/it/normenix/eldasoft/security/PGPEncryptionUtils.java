/*
 * Encrypts byte arrays or whole streams for one PGP recipient and decrypts them with a
 * passphrase-protected secret key, using Bouncy Castle. Encryption takes the first
 * encryption-capable public key from the given key data. It wraps the clear bytes in a literal
 * packet, compresses that with ZIP, and encrypts the result with AES-128 as binary output.
 * Decryption finds the encrypted-data list, picks the first recipient entry whose key ID is in the
 * secret key ring, and unlocks that key. It then opens the matching entry and returns the literal
 * data, checking the integrity packet when there is one. The stream variants read the whole input
 * into memory and delegate to the byte-array methods.
 */
package it.normenix.eldasoft.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

/**
 * Encryption and decryption helpers using PGP.
 *
 */
public class PGPEncryptionUtils {
	
	static {
		// Registers a fresh Bouncy Castle provider once per class load so that every later lookup
		// of the provider named "BC" resolves to it; removing any provider of the same name first
		// replaces one that was already installed.
		BouncyCastleProvider provider = new BouncyCastleProvider();
		String name = provider.getName();
		synchronized (Security.class) {
			Security.removeProvider(name);
			Security.addProvider(provider);
		}
	}
	
	public static byte[] encrypt(InputStream publicKey, byte[] clearData) throws GeneralSecurityException, IOException, PGPException {
		// Integrity packet on and ASCII armor off, so the result is binary PGP data.
		return encryptPGP(
				clearData,
				readPGPPublicKey(publicKey),
				true,
				false);
	}
	
	public static void encrypt(InputStream publicKey, InputStream clearDataStream, OutputStream encryptedDataStream) throws GeneralSecurityException, IOException, PGPException {
		// The whole clear stream is buffered in memory; the output stream is flushed but left open
		// for the caller to close.
		byte[] encrypted = encrypt(
				publicKey,
				IOUtils.toByteArray(clearDataStream));
		encryptedDataStream.write(encrypted);
		encryptedDataStream.flush();
	}
	
	public static PGPPublicKey readPGPPublicKey(InputStream in) throws IOException, PGPException {
		in = PGPUtil.getDecoderStream(in);
		PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(in, new JcaKeyFingerprintCalculator().setProvider("BC"));
		Iterator<PGPPublicKeyRing> keyRingIter = pgpPub.getKeyRings();
		while (keyRingIter.hasNext()) {
			PGPPublicKeyRing keyRing = keyRingIter.next();
			Iterator<PGPPublicKey> keyIter = keyRing.getPublicKeys();
			while (keyIter.hasNext()) {
				PGPPublicKey key = keyIter.next();
				// Returns the first key, in ring order and then key order within a ring, that is
				// flagged for encryption; signing-only primary keys are skipped in favour of an
				// encryption subkey.
				if (key.isEncryptionKey()) {
					return key;
				}
			}
		}
		throw new IllegalArgumentException("Can't find encryption key in key ring.");
	}


	private static byte[] encryptPGP(
			byte[] clearData,
			PGPPublicKey encKey,
			boolean withIntegrityCheck,
			boolean armor) throws IOException, PGPException, NoSuchProviderException {
		
		ByteArrayOutputStream encOut = new ByteArrayOutputStream();
		
		OutputStream encTarget = encOut;
		if (armor) {
			encTarget = new ArmoredOutputStream(encTarget);
		}

		// First pass builds the compressed literal packet fully in memory so its exact length is
		// known when the encrypted packet is opened below.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		PGPCompressedDataGenerator comData = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
		OutputStream cos = comData.open(bOut);
		PGPLiteralDataGenerator lData = new PGPLiteralDataGenerator();
		// The literal packet records the clear length, the console file name marker and the
		// current time.
		OutputStream pOut = lData.open(cos, PGPLiteralData.BINARY, PGPLiteralData.CONSOLE, clearData.length, new Date());
		pOut.write(clearData);

		// The inner literal stream is closed before the compressor so that all literal bytes reach
		// the compressor before it finishes the compressed packet.
		lData.close();
		comData.close();

		// A fresh random AES-128 session key is generated for each call and wrapped for the
		// recipient key by the method generator.
		BcPGPDataEncryptorBuilder deb = new BcPGPDataEncryptorBuilder(PGPEncryptedDataGenerator.AES_128);
		deb.setSecureRandom(new SecureRandom());
		deb.setWithIntegrityPacket(withIntegrityCheck);

		BcPublicKeyKeyEncryptionMethodGenerator emg = new BcPublicKeyKeyEncryptionMethodGenerator(encKey);

		PGPEncryptedDataGenerator cPk = new PGPEncryptedDataGenerator(deb);
		cPk.addMethod(emg);

		byte[] bytes = bOut.toByteArray();

		// Passing the known length writes a fixed-length encrypted packet instead of a
		// partial-length one.
		OutputStream cOut = cPk.open(encTarget, bytes.length);
		cOut.write(bytes);
		// Closing the encrypted stream writes the trailing integrity packet when it is enabled;
		// closing the target afterwards writes the armor trailer when armor is on.
		cOut.close();
		encTarget.close();
		
		byte[] result = encOut.toByteArray();
		
		encOut.close();
		
		return result;
	}

	
	public static byte[] decrypt(InputStream privateKey, String passPhrase, byte[] encData) throws GeneralSecurityException, IOException, PGPException {
		// A null passphrase fails here on toCharArray before any key is read.
		return decryptPGP(
				encData,
				privateKey,
				passPhrase.toCharArray());
	}
	
	public static void decrypt(InputStream privateKey, String passPhrase, InputStream encDataStream, OutputStream clearDataStream) throws GeneralSecurityException, IOException, PGPException {
		// The whole encrypted stream is buffered, and the output stream is flushed but not closed.
		byte[] decrypted = 
				decrypt(
						privateKey,
						passPhrase, 
						IOUtils.toByteArray(encDataStream));
		clearDataStream.write(decrypted);
		clearDataStream.flush();
	}

	private static byte[] decryptPGP(
			byte[] encrypted,
			InputStream privateKeyIn,
			char[] passPhrase) throws IOException, PGPException {
		
		PGPObjectFactory pgpObjectFactory = 
				new PGPObjectFactory(
						PGPUtil.getDecoderStream(new ByteArrayInputStream(encrypted)),
						new JcaKeyFingerprintCalculator().setProvider("BC"));
		
		Object object = pgpObjectFactory.nextObject();
		
		// The first object may be another packet, such as a marker packet, that comes before the
		// encrypted-data list; in that case the following object is used.
		PGPEncryptedDataList dataList = (object instanceof PGPEncryptedDataList) ? (PGPEncryptedDataList) object : (PGPEncryptedDataList) pgpObjectFactory.nextObject();

		// The secret key is chosen before the loop, so the loop only has to find the entry
		// encrypted for that key's ID.
		PGPPrivateKey privateKey = findSecretKey(privateKeyIn, passPhrase, dataList);
		JcaPGPObjectFactory factory = null;
		PGPPublicKeyEncryptedData matchedData = null;
		for (PGPEncryptedData encryptedData: dataList) {
			PGPPublicKeyEncryptedData publicKeyED = (PGPPublicKeyEncryptedData) encryptedData;
			// Only the recipient entry whose key ID equals the extracted private key is opened.
			if (publicKeyED.getKeyID() == privateKey.getKeyID()) {
				factory = new JcaPGPObjectFactory(publicKeyED.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)));
				matchedData = publicKeyED;
				break;
			}
		}

		if (factory != null) {
			object = factory.nextObject();
			// Content is either a literal packet directly or a compressed packet that contains
			// one; anything else yields null and the "No data" error.
			PGPLiteralData data = object instanceof PGPLiteralData ? 
					(PGPLiteralData) object : 
						((object instanceof PGPCompressedData) ? 
								(PGPLiteralData) new BcPGPObjectFactory(((PGPCompressedData) object).getDataStream()).nextObject() : null);
					if (data != null) {
						// The data is read to the end before verify, since the integrity check can
						// only run once the whole decrypted stream has been consumed.
						byte[] clearData = IOUtils.toByteArray(data.getInputStream());
						if (matchedData.isIntegrityProtected() && !matchedData.verify()) {
							throw new PGPException("Message failed integrity check");
						}
						return clearData;
					} else {
						throw new RuntimeException("No data to decrypt found");
					}
		} else {
			throw new RuntimeException("Error while trying to decrypt the file");
		}

	}

	private static PGPPrivateKey findSecretKey(InputStream keyIn, char[] password, PGPEncryptedDataList dataList) throws IOException, PGPException {
		// Key data may be armored or binary.
		keyIn = PGPUtil.getDecoderStream(keyIn);
		PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(keyIn, new JcaKeyFingerprintCalculator().setProvider("BC"));
		// Recipients are tried in the order they appear in the message, so if several of them are
		// in the ring, the first one listed wins.
		for (PGPEncryptedData encryptedData: dataList) {
			// The key returned is the first secret key whose key ID is a recipient of the message.
			PGPSecretKey key = pgpSec.getSecretKey(((PGPPublicKeyEncryptedData) encryptedData).getKeyID());
			if (key != null) {
				// A wrong passphrase makes key extraction throw a PGPException here.
				return key.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(password));
			}
		}
		throw new IllegalArgumentException("Could not retrieve the private key from the given bytes.");
	}
	
}
