/*
 * Holds one enemy's state; the constructor keeps the position array itself rather than a copy,
 * seeds the screen spot from its first two values and saves the starting countdown in StartTimer.
 */
package com.garnotec;

/**
 * One enemy: its position (sensor space with the orientation sensor, screen pixels without it),
 * its countdown and where onDraw last put it on the screen.
 */
public class Enemy {
	public float[] position;
	public float timer;
	public float StartTimer;
	public boolean attivo = true;
	public boolean speciale = false;
	public float screenPosX;
	public float screenPosY;

	public Enemy(float[] position, float timer) {
		this.position = position;
		this.timer = timer;
		this.StartTimer = timer;
		screenPosX = position[0];
		screenPosY = position[1];
	}

	public boolean isActive() {
		return attivo;
	}
}
