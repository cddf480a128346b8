/*
 * Holds the three server passwords, for read, write and admin access; they are set only by the
 * constructor and read back through getters, with no setters.
 */
package pm.server.utilities;

public class PMS_ServerPasswords {

    private String serverPasswordRead;
    private String serverPasswordWrite;
    private String serverPasswordAdmin;

    public PMS_ServerPasswords(String passwordRead, String passwordWrite, String passwordAdmin) {
        serverPasswordRead = passwordRead;
        serverPasswordWrite = passwordWrite;
        serverPasswordAdmin = passwordAdmin;
    }

    public String getServerPasswordRead() {
        return serverPasswordRead;
    }

    public String getServerPasswordWrite() {
        return serverPasswordWrite;
    }

    public String getServerPasswordAdmin() {
        return serverPasswordAdmin;
    }
}
