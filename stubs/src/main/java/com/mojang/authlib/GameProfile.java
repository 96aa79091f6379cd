// Stand-in for Minecraft 1.20.1 (authlib): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {
}
