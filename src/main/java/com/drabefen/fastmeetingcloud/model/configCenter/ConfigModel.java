/*
 * Keeps the local feature configuration. It fetches the configuration from the config center over
 * HTTP, caches the parsed DTO as a serialized object in localConfig.txt under the config
 * directory, and pushes it to the native ConfigChannelModel as LocalConfig entries.
 * obtainLocalConfig starts the request; the callback stores and applies the result only when the
 * server marks it as not latest. keyList remembers the feature codes of the last push, so
 * testConfigLocal can read each one back through ConfigChannel. The feature version is read from
 * the cached file and reset in it.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

import com.google.gson.Gson;
import com.drabefen.fastmeetingcloud.okhttp.AnalysisRequest;
import com.drabefen.fastmeetingcloud.okhttp.HttpCallback;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.SDUtils;
import com.drabefen.manager.model.ConfigChannelModel;
import com.drabefen.manager.util.IoUtils;
import com.drabefen.nativeapi.adaptor.LocalConfig;
import com.drabefen.nativeapi.interfaces.ConfigChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ConfigModel {
    private static ConfigModel instance;
    public static final String FSMEETING_CONFIG_LOCAL_FILE_NAME = "localConfig.txt";
    private List<String> keyList = new ArrayList<>();

    /**
     * ConfigGetDeviceParam is registered as the property inquiry interface of ConfigChannel once,
     * when the singleton is first built.
     */
    private ConfigModel() {
        ConfigChannel.getInstance().setPropInquiryInterface(new ConfigGetDeviceParam());
    }

    /**
     * Created lazily on the first call, with no synchronization.
     */
    public static ConfigModel getInstance() {
        if (instance == null) {
            instance = new ConfigModel();
        }
        return instance;
    }

    /**
     * Returns null both when the file is absent and when reading or casting it fails; a failure is
     * only logged.
     */
    public ConfigLocalDto getLocalConfigFromFile() {
        String filePath = SDUtils.getConfigDir() + File.separator + FSMEETING_CONFIG_LOCAL_FILE_NAME;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        try {
            return (ConfigLocalDto) IoUtils.readObject(file);
        } catch (Exception e) {
            LogUtil.e("ConfigModel", "catch Exception\n" + e.getMessage());
        }
        return null;
    }

    public void setLocalConfigToFile(ConfigLocalDto configLocalDto) {
        if (configLocalDto == null) {
            return;
        }
        String filePath = SDUtils.getConfigDir() + File.separator + FSMEETING_CONFIG_LOCAL_FILE_NAME;
        File file = new File(filePath);
        // The old file is deleted before the write. If the write then fails, no cached config
        // remains, and getLocalConfigFromFile returns null.
        if (file.exists()) {
            file.delete();
        }
        try {
            IoUtils.writeObject(configLocalDto, file);
        } catch (Exception e) {
            LogUtil.e("ConfigModel", "catch Exception\n" + e.getMessage());
        }
    }

    public void obtainLocalConfig() {
        new AnalysisRequest().getLocalConfigFromConfigCenter(configCenterCallback, new ConfigLocalRequestDto());
    }

    /**
     * Zeroes the cached feature version and rewrites the file, so getFeatureVersion then returns
     * 0, the same value it gives when no cache exists.
     */
    public void freshFeatureVersion() {
        ConfigLocalDto dto = getLocalConfigFromFile();
        if (dto == null) {
            return;
        }
        dto.setFeatureVersion(0);
        setLocalConfigToFile(dto);
    }

    public int getFeatureVersion() {
        ConfigLocalDto dto = getLocalConfigFromFile();
        if (dto == null) {
            return 0;
        }
        return dto.getFeatureVersion();
    }

    /**
     * Any exception in success is caught and logged, such as a null body or JSON that lacks the
     * result object. fail is empty, so a failed request leaves both the cached file and the native
     * config untouched.
     */
    private HttpCallback configCenterCallback = new HttpCallback() {
        @Override
        public void success(Call call, Response response) {
            try {
                String result = response.body().string();
                Gson gson = new Gson();
                ConfigLocalResultDto resultDto = gson.fromJson(result, ConfigLocalResultDto.class);
                LogUtil.i("Config", "Server Get " + result);
                // A result flagged latest means the cached copy is current, so neither the file
                // nor the native config is updated.
                if (!resultDto.getResult().isLatest()) {
                    setLocalConfigToFile(resultDto.getResult());
                    setToFrameCore(resultDto.getResult());
                }
            } catch (Exception e) {
                LogUtil.i("ConfigModel", "catch exception " + e.getMessage());
            }
        }

        @Override
        public void fail(Call call, int status) {

        }
    };

    public void setToFrameCore(ConfigLocalDto configLocalDto) {
        if (configLocalDto == null) {
            return;
        }
        Map<String, List<ConfigLocalDto.ConditionAndValue>> dValues= configLocalDto.getFeatures();
        if (dValues == null) {
            return;
        }
        // keyList is rebuilt from scratch, so it holds only the feature codes of this push.
        keyList.clear();
        // total only builds a JSON-like log line. The pairList built alongside it is what reaches
        // the native layer.
        String total = new String("{");
        ArrayList<LocalConfig> pairList = new ArrayList<>();
        for (String dKey : dValues.keySet()) {
            total += dKey + ":[";
            keyList.add(dKey);
            LocalConfig localConfig = new LocalConfig();
            localConfig.setCode(dKey);
            ArrayList<LocalConfig.Value> valueList = new ArrayList<>();
            for (ConfigLocalDto.ConditionAndValue dcv : dValues.get(dKey)) {
                total += "{ conditions:{";
                LocalConfig.Value value = new LocalConfig.Value();
                String vString = dcv.getValue().toString();
                // Gson parses untyped JSON numbers as Double, so 3 would print as "3.0". A Double
                // with no fractional part is rewritten in int form, giving "3", while 2.5 keeps
                // "2.5". A value beyond the int range, such as 1e10, clamps in intValue, so the
                // difference is not zero and it keeps "1.0E10".
                if (dcv.getValue() instanceof Double) {
                    Double d = (Double) dcv.getValue();
                    int n = d.intValue();
                    if (d - n == 0) {
                        vString = "" + n;
                    }
                }
                value.setValue(vString);
                Map<String, String> cMap = dcv.getConditions();
                // The array is sized to the conditions map and filled in the map's iteration
                // order. The index advances only on the setProperty call, so each slot gets both
                // its value and its property.
                LocalConfig.Condition[] conditions = new LocalConfig.Condition[cMap.size()];
                int i = 0;
                for (String dString : cMap.keySet()) {
                    conditions[i] = new LocalConfig.Condition();
                    conditions[i].setValue(cMap.get(dString));
                    conditions[i++].setProperty(dString);
                    total += dString + ":" + cMap.get(dString)+ ",";
                }
                // The log uses the raw value, so the log shows 3.0 while the native config
                // receives "3".
                total += "}, value:" + dcv.getValue().toString() + "},";
                value.setConditions(conditions);
                valueList.add(value);
            }
            total += "],";
            localConfig.setValues(valueList);
            pairList.add(localConfig);
        }
        total += "}";
        LogUtil.i("Config", "Local Set " + total);
        // The full list of feature entries goes to ConfigChannelModel in a single call.
        ConfigChannelModel.getInstance().setLocalConfig(pairList);
    }

    /**
     * Only logs. It reads back the keys recorded by the last setToFrameCore, so before any push it
     * logs nothing.
     */
    public void testConfigLocal() {
        for (String key: keyList) {
            String value = ConfigChannel.getInstance().localGet(key);
            LogUtil.i("Config", "Local Get: " + key + ":" + value);
        }
    }
}
