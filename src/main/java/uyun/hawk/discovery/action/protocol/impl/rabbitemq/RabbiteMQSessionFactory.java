/*
 * Creates RabbitMQ sessions and exposes the shared RabbitMQ metadata.
 */
package uyun.hawk.discovery.action.protocol.impl.rabbitemq;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Session;
import uyun.hawk.discovery.action.protocol.spi.SessionFactory;

public class RabbiteMQSessionFactory implements SessionFactory {
    @Override
    public ProtocolMetadata getMetadata() {
        return RabbitMQProtocol.PROTOCOL;
    }

    @Override
    public Session createSession(Protocol protocol) {
        RabbitMQProtocol rabbiteMQProtocol;
        // An existing RabbitMQProtocol is reused. Any other Protocol is wrapped by the copy
        // constructor, so RabbitMQSession can read its fields through the typed getters.
        if (protocol instanceof RabbitMQProtocol) {
            rabbiteMQProtocol = (RabbitMQProtocol) protocol;
        } else {
            rabbiteMQProtocol = new RabbitMQProtocol(protocol);
        }
        return new RabbitMQSession(rabbiteMQProtocol);
    }
}
