// Stand-in for the mpay payment SDK's bridge: it keeps the registered plug-in executors and
// cloud-game classes. It takes no payment itself, so nothing here ever answers paid: pay (static,
// so that a script can call it too) hands an order, with a callback of its own, to the executor
// last registered for PAY and prints its answer ("mpay: code data").
package com.netease.mpay.bridge;

import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MPayBridge {
    private static MPayBridge instance;

    private final List<MPayPluginExecutor> executors = new CopyOnWriteArrayList<>();
    private final List<String> cloudGames = new CopyOnWriteArrayList<>();

    public static synchronized MPayBridge getInstance() {
        if (instance == null) {
            instance = new MPayBridge();
        }
        return instance;
    }

    public void registerExecutor(MPayPluginExecutor executor) {
        executors.add(executor);
    }

    public List<MPayPluginExecutor> getExecutors() {
        return executors;
    }

    public void registerCloudGame(String className) {
        cloudGames.add(className);
    }

    public List<String> getCloudGames() {
        return cloudGames;
    }

    public static void pay(String order) {
        MPayPluginExecutor payer = null;
        for (MPayPluginExecutor executor : getInstance().executors) {
            if (executor.getAction() == Action.PAY) {
                payer = executor;
            }
        }
        if (payer == null) {
            throw new IllegalStateException("no executor registered for PAY");
        }
        payer.execute(order, new Callback() { // each order its own callback, as the payment SDK hands one
            @Override
            public void invoke(int code, String data) {
                System.out.println("mpay: " + code + " " + data);
            }
        });
    }
}
