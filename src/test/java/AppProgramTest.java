/*
 * Runs the app program's main with standard output captured as UTF-8 and checks the start of what
 * it prints.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The eform test program run from the project folder, which holds default_test.xml.
 */
public class AppProgramTest {

	@Test
	public void printsTheRowAtInboxPathAndAClonedForm() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			app.main(new String[0]);
		} finally {
			// Restored even when main throws, so later tests print to the real output.
			System.setOut(old);
		}
		String text = out.toString("UTF-8");
		assertTrue(text, text.startsWith("target:<Row title=\"Name\" type=\"text\"><![CDATA[Alice & Bob]]></Row>\nclone:<test type=\"form\" />\nget time 3:"));
	}
}
