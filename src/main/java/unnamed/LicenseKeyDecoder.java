package unnamed;

/**
 * Would turn a block of licence code text into its plain bytes. No licence key is shipped with
 * this program, so every block is refused and the licence check that calls this fails.
 */
final class LicenseKeyDecoder {

	private LicenseKeyDecoder() {
	}

	static byte[] decryptLicense(String block) throws InternalException {
		throw new InternalException();
	}
}
