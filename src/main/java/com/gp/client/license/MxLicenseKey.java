/*
 * Turns a license string into a status code, a message, a day count and decoded limits. The four
 * factories call the private constructor, which hands the string to LicenseParser. The parser
 * checks the grouped 19-character form, decodes four numbers, and throws one of the nested
 * exceptions for every outcome other than a valid permanent key. The constructor maps each
 * exception to a status, and for permanent keys it may then apply processor, online and
 * concurrent-count limits. Callers read the result through the public fields and the getters.
 */
package com.gp.client.license;

import com.gp.MxResourceRepository;
import com.gp.util.MxCharset;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents the license key.
 *
 */
public final class MxLicenseKey {
	/**
	 * Indicates these license is corrupted.
	 */
	public final static int Invalid    = 0;
	/**
	 * Indicates the expiration of the evaluation period.
	 */
	public final static int Expired    = 1;
	/**
	 * Indicates an evaluation license within its evaluation period.
	 */
	public final static int Evaluation = 2;
	/**
	 * Indicates that a permanent license is available.
	 */
	public final static int Permanent  = 3;
	/**
	 * Indicates that the license key cannot be parsed by this version. Get a newer version of the component.
	 */
	public final static int Upgrade    = 4;
	/**
	 * Indicates that the number of licenses has been exceeded.
	 */
	public final static int ExceededLicenseCount         = 5;
	/**
	 * Indicates that the number of available processors exceeds the number allowed by the license.
	 */
	public final static int ExceededProcessorCount       = 6;

	/**
	 * Kept in type; the parser takes its client flag from it, and isClient and isServer compare
	 * against it.
	 */
	private final static int ClientLicense = 0;
	private final static int ServerLicense = 1;

	private final int type;
	private final String license;
	private final String message;
	private final int daysLeft;

	public final int status;
	public final int flags;
	public final int numberOfLicenses;
	public final int numberOfProcessors;
	public final int version;

	/**
	 * Creates a server license key.
	 *
	 * @param license the String Representing the license key.
	 */
	public static MxLicenseKey newServerLicense(final String license) {
		// The single-argument factories always run the processor and license-count checks.
		return new MxLicenseKey(ServerLicense, license, true);
	}
	/**
	 * Creates a client license key.
	 *
	 * @param license the String Representing the license key.
	 */
	public static MxLicenseKey newClientLicense(final String license) {
		return new MxLicenseKey(ClientLicense, license, true);
	}
	/**
	 * Creates a server license key.
	 *
	 * @param license the String Representing the license key.
	 */
	public static MxLicenseKey newServerLicense(final String license, final boolean verify) {
		return new MxLicenseKey(ServerLicense, license, verify);
	}
	/**
	 * Creates a client license key.
	 *
	 * @param license the String Representing the license key.
	 */
	public static MxLicenseKey newClientLicense(final String license, final boolean verify) {
		return new MxLicenseKey(ClientLicense, license, verify);
	}

	/**
	 * Status starts as Invalid and ends as the last value set. The public fields are copied from
	 * the parser even when parsing failed, so they may hold partly decoded or zero values.
	 */
	private MxLicenseKey(final int type, final String license, final boolean check) {
		final LicenseParser parser = new LicenseParser(type);
		int status = Invalid;
		this.license = license;
		String message = null;
		int daysLeft = 0;
		// A missing license counts as an evaluation with one day left, which getErrorMessage still
		// reports.
		if(license == null) {
			daysLeft = 1;
			message = new EvaluationLicenseException(daysLeft).getMessage();
			status = Evaluation;
		} else {
			try {
				parser.parse(license);
				status = Permanent;
			} catch(InvalidLicenseException ex) {
				message = ex.getMessage();
				status = Invalid;
			} catch(LicenseUpgradeRequiredException ex) {
				message = ex.getMessage();
				status = Upgrade;
			} catch(EvaluationLicenseException ex) {
				message = ex.getMessage();
				status = Evaluation;
				// Only an evaluation still in its period keeps a day count; an expired key leaves
				// daysLeft at 0.
				daysLeft = ex.days;
			} catch(EvaluationExpiredException ex) {
				message = ex.getMessage();
				status = Expired;
			}
		}

		// Limit checks run only for keys that parsed as permanent, and each later check can
		// overwrite the status set by an earlier one.
		if(check && status == Permanent) {
			// A processor count of 0 in the key means no limit. For example, a key allowing 2 on a
			// machine reporting 4 gives ExceededProcessorCount.
			if(parser.numberOfProcessors != 0) {
				if(parser.numberOfProcessors < getNOP()) {
					status = ExceededProcessorCount;
					message = MxResourceRepository.ExceededProcessorCount();
				}
			}
			if((parser.flags & 2) != 0) {
				// Any reply other than null from the online check marks the count as exceeded.
				if(MxLicenseRequest.verify(this) != null) {
					status = ExceededLicenseCount;
					message = MxResourceRepository.ExceededLicenseCount();
				}
			}
			if((parser.flags & 4) != 0) {
				// The limit is hit once the registered count reaches the licensed number plus one;
				// with 5 licenses, a count of 6 trips it.
				if(MxLicenseServer.getCurrentCount(license) >= parser.numberOfLicenses + 1) {
					status = ExceededLicenseCount;
					message = MxResourceRepository.ExceededLicenseCount();
				}
			}
		}

		version = parser.version;
		flags = parser.flags;
		this.message = message;
		this.status = status;
		this.type = type;
		this.daysLeft = daysLeft;
		numberOfLicenses = parser.numberOfLicenses;
		numberOfProcessors = parser.numberOfProcessors;
	}
	public final String getErrorMessage() {
		// && binds before ||, so evaluation keys with more than one day left report no error,
		// while a one-day evaluation, including a null license, returns its notice.
		if(status == Permanent || status == Evaluation && daysLeft > 1) {
			return null;
		} else {
			return getNotice();
		}
	}
	/**
	 * Looks up Runtime.availableProcessors by reflection and caches the class in runtimeClass. Any
	 * reflective failure yields 0, which is never below a decoded processor count, so the limit
	 * check then passes.
	 */
	private final int getNOP() {
		final Class cl;
		final Method m;
		final Class[] params = new Class[0];
		final Object[] args = new Object[0];
		try {
			cl = runtimeClass == null ? (runtimeClass = loadClass("java.lang.Runtime")) : runtimeClass;
			m = cl.getMethod("availableProcessors", params);
			return ((Integer)m.invoke(Runtime.getRuntime(), args)).intValue();
		} catch(NoSuchMethodException ex) {
			return 0;
		} catch(IllegalAccessException ex) {
			return 0;
		} catch(InvocationTargetException ex) {
			return 0;
		}
	}

	public final boolean isProfessional() {
		return (flags & 1) == 1;
	}

	public final String toString() {
		return license;
	}
	public final String getNotice() {
		return message;
	}

	/**
	 * Returns a user-friendly status message.
	 */
	public final String getStatus() {
		// ExceededProcessorCount has no case here and falls through to Unknown.
		switch(status) {
			case Invalid: {
				return MxResourceRepository.getLocalString("%License.Invalid", "Invalid");
			}
			case Expired: {
				return MxResourceRepository.getLocalString("%License.Expired", "Expired");
			}
			case Evaluation: {
				return MxResourceRepository.getLocalString("%License.Evaluation", "Evaluation");
			}
			case Permanent: {
				return getEdition();
			}
			case Upgrade: {
				return MxResourceRepository.getLocalString("%License.RequiresUpgrade", "Requires upgrade");
			}
			case ExceededLicenseCount: {
				return MxResourceRepository.getLocalString("%LicenseExceeded", "ExceededLicenseCount");
			}
		}
		return "Unknown";
	}

	/**
	 * Returns a user-friendly edition of the component.
	 */
	public final String getEdition() {
		// Bit 0 of flags picks the edition: set means Professional, clear means Enterprise.
		return (flags & 1) == 0 ? MxResourceRepository.getLocalString("%License.Enterprise", "Enterprise") : MxResourceRepository.getLocalString("%License.Professional", "Professional");
	}

	/**
	 * Returns <code>true</code> if this is a client side license, <code>false</code> otherwise.
	 */
	public boolean isClient() {
		return type == ClientLicense;
	}
	/**
	 * Returns <code>true</code> if this is a server side license, <code>false</code> otherwise.
	 */
	public boolean isServer() {
		return type == ServerLicense;
	}

	public int getDaysLeft() {
		return daysLeft;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so callers need not catch a checked
	 * exception.
	 */
	static Class loadClass(final String cl) {
		try {
			return Class.forName(cl);
		} catch(ClassNotFoundException cnfe) {throw new NoClassDefFoundError(cnfe.getMessage());}
	}
	/**
	 * Decodes a key into version, flags and limits. Evaluation keys always end in a thrown
	 * exception, so only a permanent key returns normally.
	 */
	private final static class LicenseParser extends MxCharset {
		private final static int mver = 51;
		private final boolean client;

		private int version;
		private int flags;
		private int numberOfLicenses;
		private int numberOfProcessors;

		private LicenseParser(final int type) {
			client = type == ClientLicense;
		}
		/**
		 * Reads the characters as a base-N number, where N is the length of the inherited thisc
		 * array. Each upper-cased character's index in thisc is one digit, most significant first,
		 * and a character not found makes the key invalid. For four characters at indexes a, b, c,
		 * d the value is ((a*N+b)*N+c)*N+d.
		 */
		private static int decode(final char[] args) throws InvalidLicenseException {
			int dec = 0, i, m;
			for(i = 0; i < args.length; i++) {
				m = Character.toUpperCase(args[i]);
				int d = -1;
				for(int j = 0; j < thisc.length; j++) {
					if(m == thisc[j]) {
						d = j;
					}
				}
				if(d == -1) {
					throw new InvalidLicenseException();
				}
				dec = dec * thisc.length + d;
			}
			return dec;
		}
		private void parse(final String lic) throws InvalidLicenseException, LicenseUpgradeRequiredException, EvaluationLicenseException, EvaluationExpiredException {
			if(lic == null) {
				throw new InvalidLicenseException();
			}
			// Expects four groups of four characters joined by dashes, for example
			// XXXX-XXXX-XXXX-XXXX.
			if(lic.length() != 19) {
				throw new InvalidLicenseException();
			}
			int cp = 0;
			final char[] cc = new char[16];
			for(int i = 0; i < 4; i++) {
				// cp counts source positions including dashes, so subtracting the number of dashes
				// passed so far packs the groups into cc[0..15]; in the second group cp runs 5..8
				// and fills cc[4..7].
				cc[cp - 0] = lic.charAt(cp++);
			}
			if(lic.charAt(cp++) != '-') {
				throw new InvalidLicenseException();
			}
			for(int i = 0; i < 4; i++) {
				cc[cp - 1] = lic.charAt(cp++);
			}
			if(lic.charAt(cp++) != '-') {
				throw new InvalidLicenseException();
			}
			for(int i = 0; i < 4; i++) {
				cc[cp - 2] = lic.charAt(cp++);
			}
			if(lic.charAt(cp++) != '-') {
				throw new InvalidLicenseException();
			}
			for(int i = 0; i < 4; i++) {
				cc[cp - 3] = lic.charAt(cp++);
			}
			// The client flag is the value that bit 0 of the fourth part must match.
			validate(cc, client);
		}
		private void newR(final int val1, final int val2, final int val3, final int val4, final boolean server) throws InvalidLicenseException, LicenseUpgradeRequiredException, EvaluationExpiredException, EvaluationLicenseException {
			// In this layout, flags come from bits 16 to 19 of part two with bit 7 kept set. The
			// license count comes from bits 8 to 14 of part one and the processor count from its
			// low byte.
			flags = ((val2 >> 16) & 15) | 1<<7;
			numberOfLicenses = (val1 >> 8) & 127;
			numberOfProcessors = val1 & 255;
			// The stored version is offset by 50, so a top value of 0 gives version 50 and
			// requires an upgrade, while 1 gives 51.
			if((version = (val1 >> 16) + 50) < mver) {
				throw new LicenseUpgradeRequiredException((val1 >> 16) + 50);
			}
			// Bit 0 of part four must match the type flag, bit 1 clear marks an evaluation, and
			// the remaining bits must equal the checksum.
			if(((val4 & 1) != 0) != server) {
				throw new InvalidLicenseException(server);
			}
			final boolean eval = (val4 & 2) == 0;
			if((val4 >> 2) != checksum(val1, val2, val3)) {
				throw new InvalidLicenseException();
			}

			// Only the low 16 bits of part two hold the day here.
			final int day = val2 & 65535;
			if(eval) {
				// the key holds the issue day; an evaluation runs 30 days from it
				int daysLeft = day - ((int)(System.currentTimeMillis()/1000/60/60/24) % 1679615) + 30;
				if(daysLeft <= 0) {
					throw new EvaluationExpiredException(daysLeft);
				} else {
					throw new EvaluationLicenseException(daysLeft);
				}
			}
		}
		private void validate(final char[] cc, final boolean server) throws InvalidLicenseException, LicenseUpgradeRequiredException, EvaluationExpiredException, EvaluationLicenseException {
			if(cc == null || cc.length != 16) {
				throw new InvalidLicenseException();
			}
			// Each part is one four-character group decoded on its own.
			final int val1 = part(cc, 0), val2 = part(cc, 1), val3 = part(cc, 2), val4 = part(cc, 3);
			final int version = val1 & 255;
			flags = (val1 >> 8) & 255;
			numberOfLicenses = val1 >> 16 & 255;
			// Flag bit 7 switches to the newR layout, which derives the fields again.
			if((flags & 1<<7) != 0) {
				newR(val1, val2, val3, val4, server);
				return;
			}
			this.version = version;
			// Version 0 skips the upgrade check; any other version below mver is rejected.
			if(version < mver && version != 0) {
				throw new LicenseUpgradeRequiredException(version);
			}
			if(((val4 & 1) != 0) != server) {
				throw new InvalidLicenseException(server);
			}
			final boolean eval = (val4 & 2) == 0;
			if((val4 >> 2) != checksum(val1, val2, val3)) {
				throw new InvalidLicenseException();
			}
			if(eval) {
				// Here all of part two is the day value. If it equals today's reduced day number,
				// 30 days are left; 30 days after it the result is 0 and the key counts as
				// expired.
				int daysLeft = (val2 - ((int)(System.currentTimeMillis()/1000/60/60/24) % 1679615) + 30);
				if(daysLeft <= 0) {
					throw new EvaluationExpiredException(daysLeft);
				} else {
					throw new EvaluationLicenseException(daysLeft);
				}
			}
		}
		private static int part(final char[] cc, final int i) throws InvalidLicenseException {
			final char[] cp = new char[4];
			// Part i is cc[4i..4i+3]; for example, part 2 copies cc[8..11].
			System.arraycopy(cc, i * 4, cp, 0, 4);
			return decode(cp);
		}
		// digit sum of the first three parts, matched against the fourth part
		private static int checksum(final int val1, final int val2, final int val3) {
			int sum = 0;
			for(int k = val1; k != 0; k /= 10) { sum += k % 10; }
			for(int k = val2; k != 0; k /= 10) { sum += k % 10; }
			for(int k = val3; k != 0; k /= 10) { sum += k % 10; }
			// For example, parts 12, 5 and 0 give a digit sum of 8, so the result is 8*100 + 8%7 =
			// 801.
			return (sum * 100 + sum % 7) % 419903;
		}
	}
	private final static class InvalidLicenseException extends Exception {
		private InvalidLicenseException() {
			super(MxResourceRepository.InvalidLicense());
		}
		/**
		 * The flag only chooses the wording of the message.
		 */
		private InvalidLicenseException(final boolean client) {
			super("Invalid " + (client ? "server" : "client") + " license");
		}
	}
	private final static class LicenseUpgradeRequiredException extends Exception {
		public LicenseUpgradeRequiredException(final int version) {
			super(MxResourceRepository.IncompatibleLicenseVersion() + " (" + version + ")");
		}
	}
	/**
	 * Carries a day count, which the constructor reads only from EvaluationLicenseException.
	 */
	private abstract static class EvaluationException extends Exception {
		final int days;
		protected EvaluationException(final String message, final int days) {
			super(message);
			this.days = days;
		}
	}
	private final static class EvaluationLicenseException extends EvaluationException {
		private EvaluationLicenseException(final int days) {
			this(MxResourceRepository.EvaluationVersion(), days);
		}
		private EvaluationLicenseException(final String message, final int days) {
			super(message, days);
		}
	}
	private final static class EvaluationExpiredException extends EvaluationException {
		private EvaluationExpiredException(final int days) {
			this(MxResourceRepository.EvaluationExpired(), days);
		}
		private EvaluationExpiredException(final String message, final int days) {
			super(message, days);
		}
	}
	/**
	 * Filled on first use by getNOP and reused afterwards.
	 */
	static Class runtimeClass;
}
