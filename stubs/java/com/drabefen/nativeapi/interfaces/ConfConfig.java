// Stand-in for the native media engine's JNI class ConfConfig (persistent config store): login and
// network params in <dataDir>/loginparam.json, the client config from config.xml.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.ClientConfig;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.adaptor.RoomConfig;
import com.drabefen.nativeapi.adaptor.VideoParam;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

public class ConfConfig {
    private static final String LOGIN_PARAM_FILE = "loginparam.json";
    private static ConfConfig instance = new ConfConfig();

    private File paramFile;
    private Params params;
    private ClientConfig clientConfig;
    private VideoParam videoParam;
    String defaultServerAddr;
    long defaultServerPort;
    String deviceId;

    private static class Params {
        LoginParam loginParam = new LoginParam();
        NetworkParam networkParam = new NetworkParam();
    }

    public static ConfConfig getInstance() {
        return instance;
    }

    /** ConfDataContainer.init：读取 config.xml 与上次保存的登录参数 */
    void load(String configPath, String dataDir) {
        clientConfig = new ClientConfig();
        clientConfig.config = new RoomConfig();
        videoParam = null;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configPath));
            clientConfig.productID = tag(doc, "productID");
            clientConfig.productName = tag(doc, "productName");
            clientConfig.clientVersion = tag(doc, "clientVersion");
            clientConfig.config.videoWidth = Integer.parseInt(tag(doc, "videoWidth"));
            clientConfig.config.videoHeight = Integer.parseInt(tag(doc, "videoHeight"));
            defaultServerAddr = tag(doc, "serverAddr");
            defaultServerPort = Long.parseLong(tag(doc, "serverPort"));
        } catch (Exception e) {
            throw new IllegalStateException("read " + configPath, e);
        }
        paramFile = new File(dataDir, LOGIN_PARAM_FILE);
        params = new Params();
        if (paramFile.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(paramFile), "UTF-8")) {
                params = MeetingServer.GSON.fromJson(reader, Params.class);
            } catch (Exception e) {
                throw new IllegalStateException("read " + paramFile, e);
            }
        }
    }

    public LoginParam readLoginParam() {
        return MeetingServer.copy(params.loginParam, LoginParam.class);
    }

    public void writeLoginParam(LoginParam loginParam) {
        params.loginParam = MeetingServer.copy(loginParam, LoginParam.class);
        save();
    }

    public NetworkParam readNetworkParam() {
        return MeetingServer.copy(params.networkParam, NetworkParam.class);
    }

    public void setDeviceID(String deviceId) {
        this.deviceId = deviceId;
    }

    /** 会议的视频参数，反映最近一次 applyVideoParam */
    public VideoParam readVideoParam(byte channel) {
        if (videoParam == null) {
            VideoParam param = new VideoParam();
            param.width = 640;
            param.heigth = 480;
            param.frameRate = 15;
            param.bitrate = 360 * 1024;
            param.encoderID = 3;
            return param;
        }
        return MeetingServer.copy(videoParam, VideoParam.class);
    }

    public ClientConfig readClientConfig() {
        return MeetingServer.copy(clientConfig, ClientConfig.class);
    }

    void setVideoParam(VideoParam param) {
        videoParam = MeetingServer.copy(param, VideoParam.class);
    }

    /** saveLoginParamFromCache：保存缓存中的登录和网络参数 */
    void save(LoginParam loginParam, NetworkParam networkParam) {
        params.loginParam = MeetingServer.copy(loginParam, LoginParam.class);
        params.networkParam = MeetingServer.copy(networkParam, NetworkParam.class);
        save();
    }

    private void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(paramFile), "UTF-8")) {
            MeetingServer.GSON.toJson(params, writer);
        } catch (Exception e) {
            throw new IllegalStateException("write " + paramFile, e);
        }
    }

    private static String tag(Document doc, String name) {
        NodeList list = doc.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }
}
