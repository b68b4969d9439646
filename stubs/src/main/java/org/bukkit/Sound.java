/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO, ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_PLING,
    UI_TOAST_CHALLENGE_COMPLETE, BLOCK_CROP_BREAK, ENTITY_ENDER_DRAGON_GROWL, BLOCK_BEACON_DEACTIVATE
}
