/*
 * Backs the server-settings screen. start() fills the address and port fields from the first saved
 * server and restores the switch state. onSwitchClick enables or disables the input fields. onBack
 * either validates and saves the user-entered server and requests the entrance config, whose
 * result comes back through the handler, or reverts to the default server. After either choice,
 * onBack resets the feature version, clears the channel list and closes the screen. Deleting a
 * history entry resets any field that showed it and then refreshes or hides the list.
 */
package com.drabefen.fastmeetingcloud.presenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drabefen.fastmeetingcloud.contract.IServerSettingContract;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigCenterCallBack;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigModel;
import com.drabefen.fastmeetingcloud.model.login.ServerManager;
import com.drabefen.fastmeetingcloud.model.login.ServerParam;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.StringUtil;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.model.ConfigChannelModel;
import com.drabefen.manager.model.EntranceConfigModel;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import java.util.List;

public class ServerSettingPresenterImpl implements IServerSettingContract.IServerSettingPresenter {

    public static final int HANDLER_MSG_CONFIG_CENTER = 1;
    private IServerSettingContract.IServerSettingView serverSettingView;
    private ServerManager serverManager;

    /**
     * Receives the entrance-config result posted by ConfigCenterCallBack under
     * HANDLER_MSG_CONFIG_CENTER. The result is read from the bundle keys "isSuccess" and "server".
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_MSG_CONFIG_CENTER:
                    Bundle bundle = msg.getData();
                    if (bundle == null){
                        return;
                    }
                    boolean isSuccess = bundle.getBoolean("isSuccess");
                    String serverType = bundle.getString("server");

                    //请求成功后，是否需要将服务器地址加入到历史记录
                    if (isSuccess && "public".equals(serverType)){
                        // The cached last server address is added to the public-cloud list only
                        // when isCurFMServer() is false.
                        if (!ServerManager.getInstance().isCurFMServer()){
                            LoginParam loginInfo = ConfDataContainer.getInstance().getLoginInfoFromCache();
                            ServerConfig.addPublicCloudServer(HstApplication.getContext(),loginInfo.lastServerAddr);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public ServerSettingPresenterImpl(IServerSettingContract.IServerSettingView view) {
        this.serverSettingView = view;
        this.serverSettingView.setPresenter(this);
        serverManager = ServerManager.getInstance();
    }

    @Override
    public void start() {
        boolean isUserSetServer = serverManager.isUserServerSetting();
        // An empty address and DEFAULT_PORT are passed, so when history exists both fields are
        // always filled from the first saved server.
        setAddressAndPortByFirstRecord("", ServerManager.DEFAULT_PORT);
        serverSettingView.setServerSwitchButtonState(isUserSetServer);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBack(boolean isSwitchOn) {
        // The switch flag is stored before validation. Illegal input therefore returns with the
        // flag already saved, but without saving the address or leaving the screen.
        serverManager.setIsUserSetServer(isSwitchOn);
        if (isSwitchOn) {
            // 获取当前用户设置的地址和端口
            String serverAddress = serverSettingView.getCurAddress();
            String serverPort = serverSettingView.getCurPort();
            // 保存用户设置的地址并通知参数中心改变服务器地址
            if (!StringUtil.isLegalServerAddress(serverAddress) || !StringUtil.isLegalServerPort(serverPort)) {
                // 根据自己工程的需求进行相应处理
                serverSettingView.showServerSettingIllegal();
                return;
            }
            // The config request runs only after the new server is saved, so it uses the new
            // address.
            serverManager.saveServerToGlobalAndLocal(serverAddress, serverPort);

            //增加使用该服务器地址
            EntranceConfigModel
                    .getInstance()
                    .requestEntranceConfig(new ConfigCenterCallBack(handler,HANDLER_MSG_CONFIG_CENTER));
        } else {
            // 设置为默认服务器
            serverManager.setCurDefaultFmServer();
        }

        //重置配置信息
        ConfigModel.getInstance().freshFeatureVersion();

        //将科目列表清空
        ConfigChannelModel.getInstance().clear();
        serverSettingView.quitServerSetting();

    }

    @Override
    public void onSpinnerClick() {
        // With no saved servers, a message is shown instead of an empty list.
        if (serverManager.getSavedServers().size() == 0) {
            serverSettingView.showServerHistoryListEmpty();
        } else {
            serverSettingView.showServerList(serverManager.getSavedServers());
        }
    }

    @Override
    public void onSwitchClick(boolean isSwitchOn) {
        if (isSwitchOn) {
            serverSettingView.setServerInputAndSoftInputEnable();
            // 地址或端口为空或为默认值时，用历史记录中的第一条填充
            setAddressAndPortByFirstRecord(serverSettingView.getCurAddress(), serverSettingView.getCurPort());
        } else {
            serverSettingView.setServerInputAndSoftInputDisable();
        }
    }

    @Override
    public void onServerListDeleteClick(ServerParam deletedItem) {
        // 修改保存记录
        serverManager.deleteSavedServer(deletedItem);
        // The fields are reset before the list is refreshed, so a later
        // setAddressAndPortByFirstRecord sees empty or default values and refills them.
        resetAddressAndPortIfDeleted(deletedItem);
        refreshOrDismissServerList();
    }

    private void refreshOrDismissServerList() {
        List<ServerParam> savedServers = serverManager.getSavedServers();
        if (savedServers.size() == 0) {
            serverSettingView.hideServerList();
        } else {
            serverSettingView.showServerList(savedServers);
        }
    }

    /**
     * 当从服务器列表中删除的项目是下拉列表中显示的项目时，需要
     * 将显示改为非法的空值，这样在正式使用{@link #setAddressAndPortByFirstRecord(String, String)} 时才
     * 不会因没改变而不重新获取下拉列表的第一个服务器信息
     */
    private void resetAddressAndPortIfDeleted(ServerParam deletedItem) {
        // The address is compared case-insensitively and the port exactly. Each is checked on its
        // own, so an entry that matches only the port resets only the port.
        if (deletedItem.mServerAddress.equalsIgnoreCase(serverSettingView.getCurAddress())) {
            serverSettingView.setServerAddress("");
        }
        if (deletedItem.mServerPort.equals(serverSettingView.getCurPort())) {
            serverSettingView.setServerPort(ServerManager.DEFAULT_PORT);
        }
    }

    /**
     * 如果当前服务器地址与端口设置为空或默认值，则将下拉列表中的第一条服务器信息设置到
     * 地址和端口的界面显示上，而不会改变下拉列表中的数据
     *
     * @param curAddr 显示在{@link IServerSettingContract.IServerSettingView#getCurAddress()}
     *                上的地址信息
     * @param curPort 显示在{@link IServerSettingContract.IServerSettingView#getCurPort()}
     *                上的端口信息
     */
    private void setAddressAndPortByFirstRecord(String curAddr, String curPort) {
        // Example: if curAddr is "" and curPort equals DEFAULT_PORT, both fields take the first
        // record's values. If curAddr is non-empty, only the port can change. With no saved
        // servers, nothing changes.
        List<ServerParam> serverParams = serverManager.getSavedServers();
        // 有存储的历史地址
        if (serverParams.size() != 0) {
            if (TextUtils.isEmpty(curAddr)) {
                serverSettingView.setServerAddress(serverParams.get(0).mServerAddress);
            }
            if (TextUtils.isEmpty(curPort) || ServerManager.DEFAULT_PORT.equals(curPort)) {
                serverSettingView.setServerPort(serverParams.get(0).mServerPort);
            }
        }
    }
}
