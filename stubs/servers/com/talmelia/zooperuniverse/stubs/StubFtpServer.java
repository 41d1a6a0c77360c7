/*
 * Stand-in for the app's FTP host (ftp.zooper-host.example), for tests only: Apache FtpServer on 127.0.0.1:21
 * with the one user that settings/FTPConnection logs in as (same name and password), write permission,
 * home directory given to start(File). start() creates home/public_html/zooper-universe/00pending_contribs/,
 * where an upload from FTPConnection lands as a real file. Passive mode on 127.0.0.1. Users are set up in code.
 */
package com.talmelia.zooperuniverse.stubs;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StubFtpServer {

    public static final int PORT = 21;
    /** Copies of FTPConnection's FTP_USERNAME and FTP_PASSWORD (private there). */
    public static final String USERNAME = "FTP_USERNAME_PLACEHOLDER";
    public static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
    /** Where FTPConnection stores uploads, relative to the login (home) directory. */
    public static final String PENDING_CONTRIBS = "public_html/zooper-universe/00pending_contribs";

    private final FtpServer server;
    private final File home;

    private StubFtpServer(FtpServer server, File home) {
        this.server = server;
        this.home = home;
    }

    /** Starts the server on 127.0.0.1:21 with {@code home} as the user's home directory. */
    public static StubFtpServer start(File home) throws IOException, FtpException {
        File dir = home.getCanonicalFile();
        File pending = new File(dir, PENDING_CONTRIBS);
        if (!pending.isDirectory() && !pending.mkdirs()) {
            throw new IOException("cannot create " + pending);
        }

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory(); // no file: in memory
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USERNAME);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(dir.getPath());
        user.setEnabled(true);
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        authorities.add(new ConcurrentLoginPermission(0, 0)); // 0: no limit
        user.setAuthorities(authorities);
        userManager.save(user);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        NativeFileSystemFactory fs = new NativeFileSystemFactory();
        fs.setCreateHome(true);
        factory.setFileSystem(fs);

        FtpServer server = factory.createServer();
        server.start();
        return new StubFtpServer(server, dir);
    }

    /** The folder an upload from FTPConnection lands in. */
    public File pendingContribsDir() {
        return new File(home, PENDING_CONTRIBS);
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop();
    }
}
