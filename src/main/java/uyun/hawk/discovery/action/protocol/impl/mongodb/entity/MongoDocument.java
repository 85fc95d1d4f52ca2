package uyun.hawk.discovery.action.protocol.impl.mongodb.entity;

import org.bson.Document;

/**
 * The reply document of a MongoDB command; values are read by key.
 */
public class MongoDocument {

    private final Document document;

    public MongoDocument(Document document) {
        this.document = document;
    }

    /**
     * 按键取值，无此键时为null.
     */
    public Object get(String key) {
        return document.get(key);
    }

    /**
     * The whole reply as JSON text.
     */
    @Override
    public String toString() {
        return document.toJson();
    }
}
