// Stand-in server for the tests: no part of the app. socket.io side of the stand-in backend.
package com.torleren.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * socket.io 2 server (Engine.IO 3, as socket.io-client 1.0.0 speaks) for going online, ride
 * requests, rooms and live trip positions. Rooms: newrider_&lt;requestToken&gt;, &lt;token&gt;,
 * trip_update_&lt;requestToken&gt;.
 */
public class StandInSocket {
    public final SocketIOServer server;
    /** Drivers that went online by "beonline", with the socket that did it. */
    public final Map<StandInState.Driver, SocketIOClient> online = new HashMap<>();
    private final StandInState state;

    public StandInSocket(final StandInState state, int port) {
        this.state = state;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("join", String.class, (client, room, ack) -> client.joinRoom(room));
        server.addEventListener("leave", String.class, (client, room, ack) -> client.leaveRoom(room));
        server.addMultiTypeEventListener("beonline", (client, args, ack) -> {
            synchronized (state) {
                try {
                    StandInState.Driver d = state.workingDriver(args.get(0));
                    d.activeVehicle = state.vehicle(d, args.get(1));
                    online.put(d, client);
                    client.sendEvent("online");
                } catch (StandInState.Fail e) {
                    client.sendEvent("beingonlineerror", e.code);
                }
            }
        }, String.class, Integer.class);
        server.addEventListener("location_update", Map.class, (client, data, ack) -> {
            synchronized (state) {
                StandInState.Driver d = state.driverTokens.get(String.valueOf(data.get("token")));
                if (d != null) {
                    d.lat = ((Number) data.get("latitude")).doubleValue();
                    d.lng = ((Number) data.get("longitude")).doubleValue();
                    d.bearing = ((Number) data.get("bearing")).doubleValue();
                }
            }
        });
        server.addEventListener("trip_location_update", Map.class, (client, data, ack) -> {
            synchronized (state) {
                String token = String.valueOf(data.get("requestToken"));
                Double lat = ((Number) data.get("latitude")).doubleValue();
                Double lng = ((Number) data.get("longitude")).doubleValue();
                StandInState.Driver d;
                try {
                    d = state.requestByToken(token).confirmed.driver;
                } catch (StandInState.Fail | NullPointerException e) {
                    return; // no such trip
                }
                d.lat = lat;
                d.lng = lng;
                d.bearing = ((Number) data.get("bearing")).doubleValue();
                // Coordinates go out as Double, so whole numbers arrive as 52.0, not 52.
                toRoom("trip_update_" + token, "location", token, lat, lng);
            }
        });
        // A driver whose online socket closes is offline, and the offers still pending go.
        server.addDisconnectListener(client -> {
            synchronized (state) {
                for (StandInState.Driver d : new ArrayList<>(online.keySet())) {
                    if (online.get(d) == client) {
                        online.remove(d);
                        state.withdrawOffers(d);
                    }
                }
            }
        });
    }

    public void toRoom(String room, String event, Object... args) {
        server.getRoomOperations(room).sendEvent(event, args);
    }

    /** As toRoom, leaving out the driver's online socket. */
    public void toRoomExcept(String room, StandInState.Driver except, String event, Object... args) {
        SocketIOClient skip = online.get(except);
        if (skip == null) toRoom(room, event, args);
        else server.getRoomOperations(room).sendEvent(event, skip, args);
    }

    /** Sends to the driver's online socket, if the driver is online. */
    public void toDriver(StandInState.Driver d, String event, Object... args) {
        SocketIOClient client = online.get(d);
        if (client != null) client.sendEvent(event, args);
    }

    /** Sends "newrider" with the request token to every online driver. */
    public void offerToOnlineDrivers(StandInState.Request r) {
        for (SocketIOClient client : online.values()) {
            client.sendEvent("newrider", r.token);
        }
        r.notified = true;
    }
}
