package com.qihoo.jiagu.db.dao2;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs a step with a store whose DAO records the names of the methods called on it and reports one row changed. */
public final class RecordingDao {

    private RecordingDao() {
    }

    @SuppressWarnings("unchecked")
    public static List<String> recorded(BaseRepository<?> store, Callable<?> step) throws Exception {
        BaseRepository<Object> repository = (BaseRepository<Object>) store;
        Object real = repository.dao;
        Class<?> type = real.getClass().getInterfaces()[0];
        List<String> calls = new ArrayList<>();
        repository.dao = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return 1;
        });
        try {
            step.call();
        } finally {
            repository.dao = real;
        }
        return calls;
    }
}
