package com.qihoo.jiagu.db.dao2;

enum ChannelRepositoryHolder {
    INSTANCE;

    private final ChannelRepository instance = new ChannelRepository();

    ChannelRepository get() {
        return instance;
    }
}
