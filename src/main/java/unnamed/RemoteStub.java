/*
 * Client-side stub for remote operations. Each method encodes its arguments with ValueCodec into
 * one byte array, in a fixed order and with fixed boxed types, and passes that array to
 * RpcInvoker.invoke with the shared handle and an operation number. Methods that return a value
 * cast the invoke result to the expected type, so the remote side must answer with exactly that
 * type. The number, order and types of the encoded values form the contract for each operation:
 * reordering two writes, or switching an Integer for a Long, changes what the receiver reads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class RemoteStub {
    /**
     * Sent unchanged as the first argument of every invoke made by this instance.
     */
    private int handle = -240018591;

    public final void addAccount(long accountId, String email, String userName, String password, String server)
            throws Exception {
        // Each call builds a fresh stream, so calls share no buffered state; the handle is the
        // only shared value.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Account ids are boxed as Long here and in every other call that takes an account id.
        stream.write(ValueCodec.encode(new Long(accountId)));
        stream.write(ValueCodec.encode(email));
        stream.write(ValueCodec.encode(userName));
        stream.write(ValueCodec.encode(password));
        stream.write(ValueCodec.encode(server));
        // Operation 0; any reply is ignored.
        RpcInvoker.invoke(this.handle, 0, stream.toByteArray());
    }

    public final void markImagesTaken(String messageId) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(messageId));
        // Operation 2, with the message id as its only argument.
        RpcInvoker.invoke(this.handle, 2, stream.toByteArray());
    }

    public final void deleteAccount(long accountId, String email)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        stream.write(ValueCodec.encode(email));
        // Operation 3: the account id, then the email.
        RpcInvoker.invoke(this.handle, 3, stream.toByteArray());
    }

    /**
     * Operation 4, same argument layout as deleteAccount but a different operation number.
     */
    public final void markRead(long accountId, String messageId) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        stream.write(ValueCodec.encode(messageId));
        RpcInvoker.invoke(this.handle, 4, stream.toByteArray());
    }

    public final Vector listAccounts(long accountId) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        // Operation 8; a reply that is not a Vector fails the cast with ClassCastException.
        return (Vector) RpcInvoker.invoke(this.handle, 8, stream.toByteArray());
    }

    /**
     * Operation 9: two strings, then from and to as Integers, in that order.
     */
    public final byte[] fetchAttachment(String messageId, String name, int from,
            int to) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(messageId));
        stream.write(ValueCodec.encode(name));
        stream.write(ValueCodec.encode(new Integer(from)));
        stream.write(ValueCodec.encode(new Integer(to)));
        // The reply must be a byte array; a null reply passes the cast and is returned as null.
        return (byte[]) RpcInvoker.invoke(this.handle, 9, stream.toByteArray());
    }

    public final String getBody(long accountId, String messageId) throws Exception {
       ByteArrayOutputStream stream = new ByteArrayOutputStream();
       stream.write(ValueCodec.encode(new Long(accountId)));
       stream.write(ValueCodec.encode(messageId));
       // Operation 10; the body comes back as a String, or as null if the reply is null.
       return (String) RpcInvoker.invoke(this.handle, 10, stream.toByteArray());
   }
    /**
     * Operation 11: account id, maximum count, maximum length. The reply is expected to be a Vector.
     */
    public final Vector fetchMessages(long accountId, int maxMessages, int maxLength)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        stream.write(ValueCodec.encode(new Integer(maxMessages)));
        stream.write(ValueCodec.encode(new Integer(maxLength)));
        return (Vector) RpcInvoker.invoke(this.handle, 11, stream.toByteArray());
    }

    /**
     * Operation 14: email is encoded before device.
     */
    public final String lookupServer(String email, String device) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(email));
        stream.write(ValueCodec.encode(device));
        return (String) RpcInvoker.invoke(this.handle, 14, stream.toByteArray());
    }

    public final void login(long accountId, long pin)throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        // Operation 15 sends the pin as a Long, while getAccountId sends its pin as a String.
        stream.write(ValueCodec.encode(new Long(pin)));
        RpcInvoker.invoke(this.handle, 15, stream.toByteArray());
    }

    public final long getAccountId(String email, String pin) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(email));
        stream.write(ValueCodec.encode(pin));
        // Operation 16; the Long reply is unboxed, so a null reply throws NullPointerException.
        return (Long) RpcInvoker.invoke(this.handle, 16, stream.toByteArray());
    }

    public final void ping() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Operation 17 sends an empty argument array.
        RpcInvoker.invoke(this.handle, 17, stream.toByteArray());
    }

    public final long[] register(String email, String userName, String password, String server, String displayName)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Operation 18 takes five strings in this order and, unlike addAccount, sends no account
        // id.
        stream.write(ValueCodec.encode(email));
        stream.write(ValueCodec.encode(userName));
        stream.write(ValueCodec.encode(password));
        stream.write(ValueCodec.encode(server));
        stream.write(ValueCodec.encode(displayName));
        // The reply must be a long array.
        return (long[]) RpcInvoker.invoke(
                this.handle, 18, stream.toByteArray());
    }

    public final void sendWithUpload(long accountId, String recipients, String subject, String body, int uploadId)
    throws Exception{
     ByteArrayOutputStream stream = new ByteArrayOutputStream();
     stream.write(ValueCodec.encode(new Long(accountId)));
         stream.write(ValueCodec.encode(recipients));
         stream.write(ValueCodec.encode(subject));
         stream.write(ValueCodec.encode(body));
         // Operation 19: the upload id goes last as an Integer, the same int type that startUpload
         // returns and appendUpload takes.
         stream.write(ValueCodec.encode(new Integer(uploadId)));
         RpcInvoker.invoke(this.handle, 19, stream.toByteArray());
     }

    /**
     * Operation 20: the same layout as reply minus the message id.
     */
    public final void send(long accountId, String recipients, String subject, String body)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        stream.write(ValueCodec.encode(recipients));
        stream.write(ValueCodec.encode(subject));
        stream.write(ValueCodec.encode(body));
        RpcInvoker.invoke(this.handle, 20, stream.toByteArray());
    }

    public final void reply(long accountId, String recipients, String subject, String body, String messageId)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        stream.write(ValueCodec.encode(recipients));
        stream.write(ValueCodec.encode(subject));
        stream.write(ValueCodec.encode(body));
        stream.write(ValueCodec.encode(messageId));
        RpcInvoker.invoke(this.handle, 21, stream.toByteArray());
    }

    /**
     * Operation 22: account id, data, JPEG flag. The Integer reply is unboxed, so a null reply throws.
     */
    public final int startUpload(long accountId, byte[] data, boolean jpeg)
            throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Long(accountId)));
        // The image bytes go whole in this one call; appendUpload sends more bytes keyed by an int
        // upload id.
        stream.write(ValueCodec.encode(data));
        stream.write(ValueCodec.encode(new Boolean(jpeg)));
        return (Integer) RpcInvoker.invoke(this.handle, 22, stream.toByteArray());
    }

    /**
     * Operation 23; unlike the other calls, the id here is encoded as an Integer, not a Long.
     */
    public final void appendUpload(int uploadId, byte[] data) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ValueCodec.encode(new Integer(uploadId)));
        stream.write(ValueCodec.encode(data));
        RpcInvoker.invoke(this.handle, 23, stream.toByteArray());
    }
}
