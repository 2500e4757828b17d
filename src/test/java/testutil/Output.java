/*
 * Swaps System.out for an autoflushing in-memory stream while a body runs and restores it in
 * finally, even on failure. Returns the output with CRLF turned into LF.
 */
package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs code with System.out captured. */
public class Output {
	public interface Body {
		void run() throws Exception;
	}

	public static String of(Body body) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			body.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString().replace("\r\n", "\n");
	}
}
