/*
 * Builds a MessageDIFRequest from a QueryMessage and user 1, and checks that it passes through the
 * message's code, sender, content and manager and the same Calendar. It also reads user 1's
 * departamento attribute, gets the given default 210 for attribute nada, and finds user 999 not
 * logged in.
 */
package tasks.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Calendar;

import org.junit.Test;

/**
 * A request built from a query message, for the seeded admin.
 */
public class MessageDIFRequestTest {

	@Test
	public void requestFromAQueryMessage() throws Exception {
		Calendar date = Calendar.getInstance();
		MessageDIFRequest request = new MessageDIFRequest(new QueryMessage("SALDO", "912345678", "saldo?", "SMS", date),
				new MessageDIFUser(1L));
		assertEquals("SALDO", request.getMessageRequestCode());
		assertEquals("912345678", request.getUserIdentifier());
		assertEquals("saldo?", request.getContent());
		assertEquals("SMS", request.getMessageManager());
		assertSame(date, request.getDate());
		assertEquals("Informática", request.getStringAttribute("departamento"));
		assertEquals((short) 210, (short) request.getShortAttribute("nada", (short) 210));
		assertFalse(new MessageDIFUser(999L).isUserLogged());
	}
}
