/*
 * Contract for the server-setting screen. The view exposes the typed address and port and can show
 * errors, the history list and input enablement. The presenter reacts to back, the history
 * spinner, the server switch and history deletes.
 */
package com.drabefen.fastmeetingcloud.contract;

import com.drabefen.fastmeetingcloud.model.login.ServerParam;

import java.util.List;

/**
 * 服务器设置界面的V层与P层接口
 */
public interface IServerSettingContract {

    interface IServerSettingView {
        void setPresenter(IServerSettingPresenter presenter);

        void setServerSwitchButtonState(boolean isSwitchOn);

        String getCurAddress();

        /**
         * The port is handled as text in both directions, matching setServerPort.
         */
        String getCurPort();

        void showServerSettingIllegal();

        void quitServerSetting();

        void showServerHistoryListEmpty();

        void showServerList(List<ServerParam> servers);

        void setServerInputAndSoftInputEnable();

        void setServerInputAndSoftInputDisable();

        void hideServerList();

        void setServerAddress(String address);

        void setServerPort(String port);
    }

    interface IServerSettingPresenter {
        void start();

        void onStop();

        void onBack(boolean isSwitchOn);

        void onSpinnerClick();

        void onSwitchClick(boolean isSwitchOn);

        void onServerListDeleteClick(ServerParam deletedItem);
    }
}
