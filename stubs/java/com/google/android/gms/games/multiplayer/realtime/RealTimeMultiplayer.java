/* Stand-in for Google Play Games real-time multiplayer: rooms of the players online in this process, auto-matched by game type or joined by invitation; only the calls the game makes. */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealTimeMultiplayer {
    /** What a player hears of its rooms; it is called on the thread of the call that caused it. */
    public interface Listener {
        void onRoomCreated(Room room);
        void onJoinedRoom(Room room);
        void onPeerJoined(Room room, String playerId);
        void onPeerLeft(Room room, String playerId);
        void onRoomConnected(Room room);
        void onInvitationReceived(String invitationId, String inviterId);
    }

    public static final class Room {
        public final String roomId;
        public final List<String> invited = new ArrayList<String>();
        final String type;
        final int size;
        final Map<String, Listener> members = new LinkedHashMap<String, Listener>();

        Room(String type, int size) {
            this.roomId = "room-" + (++lastRoom);
            this.type = type;
            this.size = size;
        }

        /** Every player the room is for has joined it. */
        public boolean isConnected() {
            synchronized (RealTimeMultiplayer.class) {
                return members.size() == size;
            }
        }
    }

    private static final Map<String, Listener> online = new LinkedHashMap<String, Listener>();
    private static final List<Room> rooms = new ArrayList<Room>();
    private static int lastRoom;

    /** Puts the player online with the listener of its rooms, or offline when the listener is null. */
    public static synchronized void register(String playerId, Listener listener) {
        if (listener == null) {
            online.remove(playerId);
        } else {
            online.put(playerId, listener);
        }
    }

    public static synchronized List<String> onlinePlayers() {
        return new ArrayList<String>(online.keySet());
    }

    /** Joins the oldest open room of this type, or opens one for size players; null when the player is offline. */
    public static synchronized Room autoMatch(String playerId, String type, int size) {
        if (!online.containsKey(playerId)) {
            return null;
        }
        for (Room room : rooms) {
            if (type.equals(room.type) && !room.isConnected()) {
                join(room, playerId);
                return room;
            }
        }
        return open(playerId, type, size, null);
    }

    /** Opens a room for the player and the friend and invites the friend; null when either is offline. */
    public static synchronized Room invite(String playerId, String friendId) {
        if (!online.containsKey(playerId) || !online.containsKey(friendId)) {
            return null;
        }
        Room room = open(playerId, null, 2, friendId);
        online.get(friendId).onInvitationReceived(room.roomId, playerId);
        return room;
    }

    /** Joins the room of the invitation; null when it has expired, its room being left, full or not for this player. */
    public static synchronized Room accept(String playerId, String invitationId) {
        for (Room room : rooms) {
            if (room.roomId.equals(invitationId) && online.containsKey(playerId) && room.invited.remove(playerId)) {
                join(room, playerId);
                return room;
            }
        }
        return null;
    }

    /** Takes the player out of the room, which then takes no one new; the others hear of it. */
    public static synchronized void leave(String playerId, Room room) {
        rooms.remove(room);
        if (room.members.remove(playerId) != null) {
            for (Listener member : room.members.values()) {
                member.onPeerLeft(room, playerId);
            }
        }
    }

    private static Room open(String playerId, String type, int size, String friendId) {
        Room room = new Room(type, size);
        room.members.put(playerId, online.get(playerId));
        if (friendId != null) {
            room.invited.add(friendId);
        }
        rooms.add(room);
        online.get(playerId).onRoomCreated(room);
        return room;
    }

    private static void join(Room room, String playerId) {
        for (Listener member : room.members.values()) {
            member.onPeerJoined(room, playerId);
        }
        room.members.put(playerId, online.get(playerId));
        online.get(playerId).onJoinedRoom(room);
        if (room.isConnected()) {
            rooms.remove(room);
            for (Listener member : room.members.values()) {
                member.onRoomConnected(room);
            }
        }
    }
}
