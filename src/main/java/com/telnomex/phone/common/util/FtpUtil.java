/*
 * Wraps one Apache Commons Net FTPClient per instance to upload local files and folder trees,
 * create remote directory chains, and list, download and delete remote files. The constructors
 * only store the address and credentials. connectServer must run first: it connects, logs in,
 * picks the charsets and enters any root folder given after a '/' in the address. Most operations
 * work relative to the server's current working directory and move it with cwd,
 * changeWorkingDirectory and cdup, so each call depends on where earlier calls on the same
 * instance left it. Remote names are re-encoded from LOCAL_CHARSET to SERVER_CHARSET before being
 * sent, and LOCAL_CHARSET is static, so every instance shares it.
 */
package com.telnomex.phone.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Title: FtpUtil
 * @Description:     ftp工具类
 */
public class FtpUtil {
    private static Logger logger = LoggerFactory.getLogger(FtpUtil.class);
    // 服务器
    private String ip = "";
    // 用户名
    private String username = "";
    // 密码
    private String password = "";
    /**
     * Default control port, kept by the three-argument constructor.
     */
    private int port = 21;
    /**
     * Last value given to setPath, stored after re-encoding when a client exists; the directory
     * upload passes it on only to build path strings.
     */
    private String path = "";

    /**
     * Text after the first '/' of the address, split off by connectServer and entered as the
     * starting folder.
     */
    private String mRootPath = "";
    // ftpClient
    FTPClient ftpClient = null;
    static String curFolder = System.getProperty("user.dir");

    /**
     * Names sent to the server are first encoded in LOCAL_CHARSET and the bytes reread in this
     * charset, the one connectServer finds the commands are sent in. With ISO-8859-1 that gives
     * one char per byte (0 to 255).
     */
    private String SERVER_CHARSET = "ISO-8859-1";
    /**
     * Static, so connectServer's switch to "UTF-8" on one connection also changes how every other
     * instance encodes names.
     */
    private static String LOCAL_CHARSET = "utf-8";

    /**
     * Only stores the credentials and creates the client; nothing is sent until connectServer
     * runs.
     */
    public FtpUtil(String address, String username, String password)  {
        this.ip = address;
        this.username = username;
        this.password = password;
        ftpClient = new FTPClient();
    }
    /**
     * Same as the three-argument form, but with an explicit control port instead of 21.
     */
    public FtpUtil(String address,int port, String username, String password)  {
        this.ip = address;
        this.username = username;
        this.password = password;
        this.port = port;
        ftpClient = new FTPClient();
    }

    /**
     * 设置文件路径
     *
     * @param path
     */
    public void setPath(String path) {
        // Without a client the raw path is only recorded; with one it is re-encoded, recorded and
        // entered, and failures are logged rather than thrown.
        if (ftpClient == null) {
            this.path = path;
        } else {
            this.path = path;
            try {
                // 设置文件路径
                path = new String(path.getBytes(LOCAL_CHARSET), SERVER_CHARSET);
                this.path = path;
                logger.info("设置FTP目录" + path);
                ftpClient.changeWorkingDirectory(path);
            } catch (Exception e) {
                logger.error("设置FTP目录失败." + path);
                logger.error("设置FTP目录 error ", e.getMessage(), e);
            }
        }
    }

    /**
     * 设置文件路径
     *
     * @param path
     */
    public void cwd(String path) {
        try {
            // 设置文件路径
            path = new String(path.getBytes(LOCAL_CHARSET), SERVER_CHARSET);
            logger.info("设置FTP目录" + path);
            // Sends a raw CWD and, unlike setPath, leaves the path field unchanged.
            ftpClient.cwd(path);
        } catch (Exception e) {
            logger.error("设置FTP目录失败." + path);
            logger.error("设备FTP目录error :", e.getMessage(), e);
        }
    }

    /**
     * 连接到服务器
     *
     * @return
     */
    public boolean connectServer() {
        boolean success = false;
        try {
            // An address such as "host/data/in" becomes ip "host" and mRootPath "data/in". Because
            // index must be above 0, a leading '/' is not split. Since ip is overwritten, a second
            // call finds no '/' and keeps the earlier root.
            int index = ip.indexOf("/");
            if (index > 0) {
                mRootPath = ip.substring(index + 1);
                ip = ip.substring(0, index);
            }
            // Lets the client switch its control encoding to UTF-8 during connect when the server
            // announces UTF8 support.
            ftpClient.setAutodetectUTF8(true);
            ftpClient.connect(ip, port);
            ftpClient.login(username, password);
            // The reply code is that of the last command, the login, so a refused login fails the
            // 2xx positive-completion test and the connection is dropped with false returned.
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                return success;
            }
            // Set before the charset, timeout and root steps, so an exception in those steps still
            // returns true.
            success = true;
            if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))) {// 开启服务器对UTF-8的支持，如果服务器支持就用UTF-8编码，否则就使用本地编码.
                // The bytes of later names are taken from this charset before being reread in
                // SERVER_CHARSET.
                LOCAL_CHARSET = "UTF-8";
            }
            // Commands keep the encoding the connection was opened with: UTF-8 only when the
            // server announced it, else ISO-8859-1. Names are reread in that one.
            SERVER_CHARSET = ftpClient.getControlEncoding();
            ftpClient.setControlEncoding(LOCAL_CHARSET);
            //设置超时，防止阻塞
            ftpClient.setDefaultTimeout(5000);
            ftpClient.setConnectTimeout(5000);
            ftpClient.setDataTimeout(5000);
            // Goes through setPath, so the root is also recorded in the path field.
            if (!mRootPath.isEmpty()) {
                this.setPath(mRootPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("ftp client IO Exception :", e.getMessage(), e);
        } catch (Exception e) {
            logger.error("ftp client error :", e.getMessage(), e);
        }
        return success;
    }

    /**
     * 关闭ftp客户端
     *
     * @return boolean
     */

    public boolean closeServer() {
        try {
            // Returns true even when there was nothing to disconnect; only an IOException from
            // disconnect gives false.
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }

            logger.info(" closeServer: 已从服务器断开  " + ip);
            return true;
        } catch (IOException e) {
            logger.error("clonse server error :", e.getMessage(), e);
            return false;
        }
    }

    /**
     * 发送一条命令到ftp服务器
     *
     * @param cmd
     * @throws IOException
     */
    public void sendCMD(String cmd) throws IOException {
        // The reply code is not returned, so only an IOException reaches the caller.
        this.ftpClient.sendCommand(cmd);
        logger.info("sendCMD: " + cmd);
    }

    /**
     * 跨层级创建文件夹,末级为文件名
     *
     * @param dir 目录名
     * @return boolean
     */
    public boolean createDir(String dir) {
        String pathString = null;
        try {
            String tempString = null;

            // Backslashes become '/', and empty segments from a leading, doubled or trailing '/'
            // are skipped, so the chain is always made relative to the current directory.
            pathString = dir.replace("\\", "/");
            int index = pathString.indexOf("/");
            int cwd = 0;
            // For "a/b/c" this makes and enters "a", then makes and enters "b", leaving pathString
            // "c" for the final mkd. mkd codes are only logged, so an existing folder does not
            // stop the walk.
            while (index >= 0) {
                tempString = pathString.substring(0, index);
                if (!tempString.isEmpty()) {
                    tempString = new String(tempString.getBytes(LOCAL_CHARSET), SERVER_CHARSET);
                    int nRet = ftpClient.mkd(tempString);
                    ftpClient.cwd(tempString);
                    cwd++;
                    logger.info("ftp createDir " + tempString + " ret " + nRet);
                }
                pathString = pathString.substring(index + 1);
                index = pathString.indexOf("/");
            }
            if (!pathString.isEmpty()) {
                tempString = new String(pathString.getBytes(LOCAL_CHARSET), SERVER_CHARSET);
                int nRet = ftpClient.mkd(tempString);
                logger.info("ftp createDir " + tempString + " ret " + nRet);
            }

            // One cdup per cwd brings the working directory back to where the call started.
            for (int i = 0; i < cwd; i++) {
                ftpClient.cdup();
            }
            return true;
        } catch (Exception e) {
            logger.error("Exception createDir:  " + dir);
            logger.error("mkdir file error :", e.getMessage(), e);
            return false;
        }
    }

    /**
     * 更新单文件或文件夹至ftp服务器
     *
     * @param filename 本地文件名称（含路径） 上传至ftp服务器后主文件名不变
     */
    public boolean upload(String filename) {
        // Only '/' is treated as a separator: "/tmp/x/a.txt" is stored as "a.txt", while a
        // backslash path is used whole as the remote name.
        String newname = "";
        if (filename.indexOf("/") > -1) {
            newname = filename.substring(filename.lastIndexOf("/") + 1);
        } else {
            newname = filename;
        }
        return upload(filename, newname);
    }

    /**
     * 更新单文件或文件夹至ftp服务器
     *
     * @param fileName 本地文件名称（含路径）
     * @param newName  上传至ftp服务器后的文件名
     */

    public boolean upload(String fileName, String newName) {
        try {
            String savefilename = new String(fileName.getBytes("UTF-8"), ftpClient.getCharset());
            File file_in = new File(savefilename);
            if (!file_in.exists()) {
                throw new Exception("此文件或文件夹[" + file_in.getName() + "]有误或不存在!");

            } else {
                // A folder is created remotely under newName and entered, its contents are sent by
                // the recursive overload, and cdup returns to the starting directory.
                if (file_in.isDirectory()) {
                    this.createDir(newName);
                    this.cwd(newName);
                    this.upload(file_in.getPath(), newName, this.path);
                    this.ftpClient.cdup();
                } else {
                    return this.uploadFile(file_in.getPath(), newName);
                }
            }
            // Results of the uploads inside a folder are not checked; true only means no exception
            // escaped.
            return true;
        } catch (Exception e) {
            logger.error("update file error :", e.getMessage(), e);
            return false;
        }
    }

    /**
     * 递归更新单文件或文件夹至ftp服务器
     *
     * @param fileName 本地文件名称（含路径）
     * @param newName  上传至ftp服务器后的文件名
     * @param path     服务器路径
     * @throws Exception
     */
    private void upload(String fileName, String newName, final String path) throws Exception {

        String savefilename = new String(fileName.getBytes("UTF-8"), ftpClient.getCharset());
        File file_in = new File(savefilename);
        if (!file_in.exists()) {
            throw new Exception("此文件或文件夹[" + file_in.getName() + "]有误或不存在!");
        }

        // Each subfolder is created, entered, filled recursively and left with cdup; each file is
        // stored under its own name in the current remote directory.
        if (file_in.isDirectory()) {
            File[] sourceFile = file_in.listFiles();
            for (int i = 0; i < sourceFile.length; i++) {
                if (sourceFile[i].exists()) {
                    if (sourceFile[i].isDirectory()) {
                        this.createDir(sourceFile[i].getName());
                        this.cwd(sourceFile[i].getName());
                        this.upload(sourceFile[i].getPath(), sourceFile[i].getName(), path + "/" + newName);
                        this.ftpClient.cdup();
                    } else {
                        this.uploadFile(sourceFile[i].getPath(), sourceFile[i].getName());
                    }
                }
            }
        } else if (file_in.isFile()) {
            this.uploadFile(file_in.getPath(), newName);
        }

    }

    /**
     * 更新单文件至ftp服务器
     *
     * @param filePath 本地文件名（含路径）
     * @param newname  上传至ftp服务器后的文件名
     * @return
     * @throws Exception
     */
    public boolean uploadFile(String filePath, String newname) throws Exception {
        FileInputStream is = null;
        try {
            File file_in = new File(filePath);
            // A missing local file makes a remote directory named after the whole local path and
            // still returns false.
            if (!file_in.exists()) {
                // 如果本地文件不存在，在服务器上创建同名目录
                try {
                    ftpClient.makeDirectory(filePath);
                    logger.debug("create folder ： " + filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                is = new FileInputStream(file_in);

                newname = new String(newname.getBytes(LOCAL_CHARSET), SERVER_CHARSET);
                // A refused store gives false; the stream is closed in finally.
                if (!ftpClient.storeFile(newname, is)) {
                    return false;
                }
            }
        } catch (Exception e) {
            logger.error("uploadFile : " + "filePath : " + filePath + "newname :" + newname);
            logger.error("fpload file error :", e.getMessage(), e);
            return false;
        } finally {
            // The stream is closed on every path; an IOException from close propagates to the
            // caller.
            if (is != null)
                is.close();
        }
        return true;
    }

    /**
     * Unlike the two-argument form, this creates the whole remote chain for pathname first,
     * uploads in binary passive mode, and rethrows exceptions after logging them.
     */
    public boolean uploadFile(String pathname, String fileName, String originfilename) throws Exception {
        logger.info("pathname :" + pathname + ";  fileName :" + fileName + ";  originfilename: " + originfilename);
        InputStream inputStream = null;
        boolean storeFlag = false;
        try {
            // -------上传之前初始化--------------
            //设置超时，防止阻塞
            ftpClient.setDefaultTimeout(5000);
            ftpClient.setDataTimeout(5000);
            logger.info("file input stream start");
            // The local file is opened before any remote directory is made, so a missing file ends
            // the call before the server is changed.
            inputStream = new FileInputStream(new File(originfilename));
            logger.info("file input stream end");
            // Binary type sends the bytes unchanged; the FTP default ASCII type can rewrite line
            // endings.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            logger.info("============== " + 366);
            // Starts true, so an empty pathname, which splits to one empty segment, only runs
            // createDirecroty("/") and then goes on to the upload.
            boolean direcroty = true;
            // An empty segment 0 is replaced by "/", so "/a/b" runs createDirecroty for "/", "a" and
            // "b"; each call leaves the working directory inside its segment, which is how the next
            // one nests under it. The walk stops at the first segment that fails.
            String[] split = pathname.split("/");
            for (int i = 0; i < split.length && direcroty; i++) {
                try {
                    if (i == 0 && split[i].isEmpty()) {
                        direcroty = this.createDirecroty("/");
                    } else {
                        direcroty = this.createDirecroty(split[i]);

                    }
                } catch (Exception e) {
                    logger.error("createDirecroty error:" + e.getMessage());
                }
            }
            logger.info("============== " + 382);

            // 检验文件夹是否创建成功
            if (!direcroty) {
                logger.info("create file fail,url  :" + pathname);
                return false;
            }

            //切换到上传目录
            ftpClient.changeWorkingDirectory(pathname);
            //字符转换
            fileName = new String(fileName.getBytes(LOCAL_CHARSET), SERVER_CHARSET);
            logger.info("start upload file");
            //-------------开始上传--------------------------------
            ftpClient.enterLocalPassiveMode();
            // A refused store gives false, which is returned rather than thrown.
            storeFlag = ftpClient.storeFile(fileName, inputStream);
            logger.info("storeFlag==" + storeFlag + " fileName :" + fileName);
            logger.info("upload file success");
        } catch (Exception e) {
            logger.error("upload file fail" + e.getMessage(), e);
            throw e;
        } finally {
            try {
                // If the stream was never opened this throws NullPointerException, which the inner
                // catch only logs.
                inputStream.close();
            } catch (Exception e) {
                logger.error("close server and stream error:" + e.getMessage(), e);
            }

        }
        return storeFlag;
    }

    /**
     * Creates or enters each segment of remote in turn, relative to the current working directory,
     * and leaves the working directory inside the last one. False when a segment can't be made.
     */
    public boolean createDirecroty(String remote) throws IOException {
        boolean success = true;
        // The trailing '/' marks the end of the last segment, so each segment sits between two
        // slashes of directory.
        String directory = remote + "/";
        // 如果远程目录不存在，则逐级创建远程服务器目录
        if (!directory.equalsIgnoreCase("/") && !changeWorkingDirectory(directory)) {
            int start = 0;
            int end = 0;
            if (directory.startsWith("/")) {
                start = 1;
            } else {
                start = 0;
            }
            end = directory.indexOf("/", start);
            while (true) {
                try {
                    // For "a/b", directory is "a/b/": the first pass takes "a" (0 to 1), the next
                    // takes "b" (2 to 3). Substrings come from remote, which shares directory's
                    // prefix.
                    String subDirectory = new String(remote.substring(start, end).getBytes(LOCAL_CHARSET), SERVER_CHARSET);
                    // existFile is true only when listing this name returns at least one entry;
                    // otherwise the segment is created and entered.
                    if (!existFile(subDirectory)) {
                        // If creation fails the walk stops and false is returned.
                        if (ftpClient.makeDirectory(subDirectory)) {
                            logger.info("create folder" + subDirectory + " success");
                            ftpClient.changeWorkingDirectory(subDirectory);
                        } else {
                            logger.info("create folder" + subDirectory + " fail");
                            success = false;
                            break;
                        }
                    } else {
                        logger.info("create changeWorkingDirectory " + subDirectory);
                        ftpClient.changeWorkingDirectory(subDirectory);
                    }

                    // Moves past the slash that ended this segment.
                    start = end + 1;
                    end = directory.indexOf("/", start);
                    // 检查所有目录是否创建完毕
                    if (end <= start) {
                        break;
                    }
                }catch (Exception e){
                    logger.info("existFile error :"+e.getMessage());
                    success = false;
                    break;
                }
                logger.info("create start start  " + start + "     end:" + end);
            }
        }
        return success;
    }

    public boolean changeWorkingDirectory(String directory) {
        boolean flag = true;
        try {
            flag = ftpClient.changeWorkingDirectory(directory);
            if (flag) {
                logger.info("进入文件夹" + directory + " 成功！");

            } else {
                logger.info("进入文件夹" + directory + " 失败！" + "开始创建文件夹");
            }
        } catch (Exception e) {
            logger.error("changeWorkingDirectory error : " + e.getMessage(), e);

        }
        return flag;
    }

    public boolean existFile(String path) {
        logger.info("exist file start :" + path);
        boolean flag = false;
        // "/" counts as existing without asking the server.
        if ("/".equals(path)) {
            return true;
        }
        try {
            // Any listing error is logged and leaves the result false.
            FTPFile[] ftpFileArr = ftpClient.listFiles(path);
            logger.info("existFile path ftpFileArr:" + ftpFileArr.toString());
            if (ftpFileArr.length > 0) {
                flag = true;
            }
            logger.info("existFile path :" + flag);
        } catch (Exception e) {
            logger.error(" exist file error :" + e.getMessage(), e);
        }
        return flag;
    }

    /**
     * 从ftp服务器中下载指定路径下的文件
     *
     * @param filename
     * @param loadfilePath
     * @throws Exception
     */
    public void downloadFile(String filename, String loadfilePath) throws Exception {
        // The local file is opened, and so created or emptied, before the transfer starts.
        File localFile = new File(loadfilePath + "/" + filename);
        FileOutputStream os = new FileOutputStream(localFile);
        try {
            filename = new String(filename.getBytes(LOCAL_CHARSET), SERVER_CHARSET);
            ftpClient.retrieveFile(filename, os);
        } finally {
            os.close();
        }
    }

    /**
     * 从ftp服务器中下载指定路径下的所有文件
     *
     * @param loadfilePath
     * @throws Exception
     */
    public void downloadAllFile(String loadfilePath) throws Exception {
        // Mirrors the current remote directory into loadfilePath: each folder is made locally,
        // entered, copied recursively and left with cdup, and each file goes through downloadFile.
        FTPFile fs[] = ftpClient.listFiles();
        for (FTPFile ff : fs) {
            // Each kept name is a single path component, so it joins under loadfilePath as one
            // level and each cwd is matched by exactly one cdup.
            if (!isSingleEntryName(ff.getName())) {
                logger.warn("skip ftp entry :" + ff.getName());
                continue;
            }
            if (ff.isDirectory()) {
                String loadPath = loadfilePath + File.separator + ff.getName();
                new File(loadPath).mkdirs();
                this.cwd(ff.getName());
                this.downloadAllFile(loadPath);
                this.ftpClient.cdup();
            } else if (ff.isFile()) {
                this.downloadFile(ff.getName(), loadfilePath);

            }

        }
    }

    /**
     * Rejects null, empty, "." and "..", and any name holding '/' or the local separator, which is
     * a backslash on Windows.
     */
    private static boolean isSingleEntryName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * 查询路径下的文件
     *
     * @param path
     * @return
     */
    public List<String> getFileList(String path) {
        // Returns full paths built as path + "/" + name, descending into subfolders; entries
        // changed within the last 10 seconds are skipped, folders included. Errors are logged and
        // whatever was gathered so far is returned.
        List<String> list = new ArrayList<>();
        try {
            ftpClient.changeWorkingDirectory(path);
            ftpClient.enterLocalPassiveMode();
            FTPFile fs[] = ftpClient.listFiles();
            if (fs == null || fs.length == 0) {
                return list;
            }
            for (FTPFile ff : fs) {
                if (checkFileStatus(ff)) {
                    if (ff.isDirectory()) {
                        List<String> fileList = this.getFileList(path + "/" + ff.getName());
                        list.addAll(fileList);
                    } else {
                        list.add(path + "/" + ff.getName());
                    }
                }
            }
            logger.debug("get File list count :" + list.size());
        } catch (Exception e) {
            logger.error("get file list error : {}", e.getMessage(), e);
        }
        return list;
    }

    /**
     * 检查文件状态，未上传完成的或者正在上传的跳过
     *
     * @param ff
     * @return
     */
    public boolean checkFileStatus(FTPFile ff) {
        //只取修改时间不在10秒以内的文件
        long nowTime = System.currentTimeMillis();
        // Server timestamps are compared against the local clock.
        long timeInMillis = ff.getTimestamp().getTimeInMillis();
        logger.debug("file:" + ff.getName() + ",modified:" + timeInMillis + ",nowTime:" + nowTime);
        // Abs also skips timestamps up to 10 seconds ahead of local time; a file changed 3 s ago
        // gives diff 3000 and is skipped, one changed 15 s ago gives 15000 and is kept.
        long diff = Math.abs(nowTime - timeInMillis);
        if (diff > 10000) {
            return true;
        }
        return false;
    }

    /**
     * 删除指定文件
     *
     * @param fileName
     * @return
     */
    public boolean deleteFile(String fileName) throws IOException {
        // Exceptions are logged and return false instead of being thrown.
        boolean flag = false;
        try {
            logger.debug("remove file name :" + fileName);
            // A refused delete gives false.
            flag = ftpClient.deleteFile(fileName);
            logger.debug("remove file success");
        } catch (Exception e) {
            logger.error("remove file error :", e.getMessage(), e);
        }
        return flag;
    }

    /**
     * 下载指定文件
     *
     * @param pathname  ftp文件夹地址
     * @param filename  文件名
     * @param localpath 本地保存地址
     * @return
     */
    public boolean downloadFile(String pathname, String filename, String localpath) {
        boolean flag = false;
        OutputStream os = null;
        try {
            logger.debug("开始下载文件");
            //进入到文件夹
            ftpClient.changeWorkingDirectory(pathname);
            //被动模式
            ftpClient.enterLocalPassiveMode();
            //以二进制的形式下载
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // Lets the data connection come from a host other than the control connection's peer.
            ftpClient.setRemoteVerificationEnabled(false);

            String[] names = ftpClient.listNames();
            if (names != null && names.length > 0) {
                System.err.println(names[0]);
            }
            FTPFile[] ftpFiles = ftpClient.listFiles();
            for (FTPFile file : ftpFiles) {
                // Names match ignoring case, and every match is saved locally under the server's
                // spelling of the name.
                if (filename.equalsIgnoreCase(file.getName())) {
                    File localFile = new File(localpath + "/" + file.getName());
                    os = new FileOutputStream(localFile);
                    ftpClient.retrieveFile(file.getName(), os);
                    os.close();
                }
            }
            // Set once the listing loop ends, whether or not any entry matched.
            flag = true;
            logger.debug("下载文件成功");
        } catch (Exception e) {
            logger.error("下载文件失败 : " + e.getMessage(), e);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

}
