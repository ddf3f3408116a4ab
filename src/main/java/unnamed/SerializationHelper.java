/*
 * Moves a Message to and from bytes. write sends its toBytes form to an Output, and read rebuilds
 * one from Input.readBytes.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class SerializationHelper {

    public static void write(final Message message, final Output output) throws IOException {
        output.write(message.toBytes());
    }

    public static Message read(final Input input) throws IOException, GeneralSecurityException {
        return Message.fromBytes(input.readBytes());
    }
}
