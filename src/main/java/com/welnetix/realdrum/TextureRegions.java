/*
 * Holds AndEngine TextureRegion references, one field per image, written through setters and read
 * through getters with no other logic. Every field starts null, so a getter returns null until its
 * setter has run, and callers must set a region before building anything from it. Setters store
 * the reference they receive and overwrite any earlier one without a null check.
 */
package com.welnetix.realdrum;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class TextureRegions {
	
	/**
	 * Each field refers to a rectangle of a texture rather than to pixel data, so several regions
	 * can share one underlying texture.
	 */
	private TextureRegion splash;
	private TextureRegion fundo;
	/**
	 * Left and right variants such as closehhl and closehhr, floorl and floorr, and openhhl and
	 * openhhr are separate regions, and each one must be set on its own.
	 */
	private TextureRegion china;
	private TextureRegion closehhl;
	private TextureRegion crash1;
	private TextureRegion crash2;
	private TextureRegion cowbell;
	private TextureRegion floorl;
	private TextureRegion floorr;
	private TextureRegion openhhl;
	private TextureRegion openhhr;
	private TextureRegion ride;
	private TextureRegion rimshot;
	private TextureRegion closehhr;
	private TextureRegion sine;
	private TextureRegion snare;
	private TextureRegion block;
	private TextureRegion tambourine;
	private TextureRegion tom1;
	private TextureRegion tom2;
	private TextureRegion tom3;
	private TextureRegion kick1;
	private TextureRegion kick2;
	/**
	 * Record keeps two separate regions, botaoRecordAtivo and botaoRecordInativo, while play,
	 * stop, config and flip each have one.
	 */
	private TextureRegion botaoPlay;
	private TextureRegion botaoStop;
	private TextureRegion botaoConfig;
	private TextureRegion botaoRecordInativo;
	private TextureRegion botaoRecordAtivo;
	private TextureRegion botaoFlip;
	private TextureRegion logo;
	private TextureRegion cabecalho;

	
	/**
	 * The getters do no lazy loading and have no fallback, so a region that was never set comes
	 * back as null.
	 */
	public TextureRegion getBlock() {
		return block;
	}
	public TextureRegion getBotaoFlip() {
		return botaoFlip;
	}
	public TextureRegion getBotaoConfig() {
		return botaoConfig;
	}
	public TextureRegion getBotaoPlay() {
		return botaoPlay;
	}
	public TextureRegion getBotaoRecordAtivo() {
		return botaoRecordAtivo;
	}
	public TextureRegion getBotaoRecordInativo() {
		return botaoRecordInativo;
	}
	public TextureRegion getBotaoStop() {
		return botaoStop;
	}
	public TextureRegion getCabecalho() {
		return cabecalho;
	}
	public TextureRegion getChina() {
		return china;
	}
	public TextureRegion getClosehhl() {
		return closehhl;
	}
	public TextureRegion getClosehhr() {
		return closehhr;
	}
	public TextureRegion getCowbell() {
		return cowbell;
	}
	public TextureRegion getCrash1() {
		return crash1;
	}
	public TextureRegion getCrash2() {
		return crash2;
	}
	public TextureRegion getFloorl() {
		return floorl;
	}
	public TextureRegion getFloorr() {
		return floorr;
	}
	public TextureRegion getFundo() {
		return fundo;
	}
	public TextureRegion getKick1() {
		return kick1;
	}
	public TextureRegion getKick2() {
		return kick2;
	}
	public TextureRegion getLogo() {
		return logo;
	}
	public TextureRegion getOpenhhl() {
		return openhhl;
	}
	public TextureRegion getOpenhhr() {
		return openhhr;
	}
	public TextureRegion getRide() {
		return ride;
	}
	public TextureRegion getRimshot() {
		return rimshot;
	}
	public TextureRegion getSine() {
		return sine;
	}
	public TextureRegion getSnare() {
		return snare;
	}
	public TextureRegion getSplash() {
		return splash;
	}
	public TextureRegion getTambourine() {
		return tambourine;
	}
	public TextureRegion getTom1() {
		return tom1;
	}
	public TextureRegion getTom2() {
		return tom2;
	}
	public TextureRegion getTom3() {
		return tom3;
	}
	/**
	 * The setters accept null, which clears a region. Nothing in this class needs them to be
	 * called in any order.
	 */
	public void setBlock(TextureRegion block) {
		this.block = block;
	}
	public void setBotaoConfig(TextureRegion botaoConfig) {
		this.botaoConfig = botaoConfig;
	}
	public void setBotaoFlip(TextureRegion botaoFlip) {
		this.botaoFlip = botaoFlip;
	}
	public void setBotaoPlay(TextureRegion botaoPlay) {
		this.botaoPlay = botaoPlay;
	}
	public void setBotaoRecordAtivo(TextureRegion botaoRecordAtivo) {
		this.botaoRecordAtivo = botaoRecordAtivo;
	}
	public void setBotaoRecordInativo(TextureRegion botaoRecordInativo) {
		this.botaoRecordInativo = botaoRecordInativo;
	}
	public void setBotaoStop(TextureRegion botaoStop) {
		this.botaoStop = botaoStop;
	}
	public void setCabecalho(TextureRegion cabecalho) {
		this.cabecalho = cabecalho;
	}
	public void setChina(TextureRegion china) {
		this.china = china;
	}
	public void setClosehhl(TextureRegion closehhl) {
		this.closehhl = closehhl;
	}
	public void setClosehhr(TextureRegion closehhr) {
		this.closehhr = closehhr;
	}
	public void setCowbell(TextureRegion cowbell) {
		this.cowbell = cowbell;
	}
	public void setCrash1(TextureRegion crash1) {
		this.crash1 = crash1;
	}
	public void setCrash2(TextureRegion crash2) {
		this.crash2 = crash2;
	}
	public void setFloorl(TextureRegion floorl) {
		this.floorl = floorl;
	}
	public void setFloorr(TextureRegion floorr) {
		this.floorr = floorr;
	}
	public void setFundo(TextureRegion fundo) {
		this.fundo = fundo;
	}
	public void setKick1(TextureRegion kick1) {
		this.kick1 = kick1;
	}
	public void setKick2(TextureRegion kick2) {
		this.kick2 = kick2;
	}
	public void setLogo(TextureRegion logo) {
		this.logo = logo;
	}
	public void setOpenhhl(TextureRegion openhhl) {
		this.openhhl = openhhl;
	}
	public void setOpenhhr(TextureRegion openhhr) {
		this.openhhr = openhhr;
	}
	public void setRide(TextureRegion ride) {
		this.ride = ride;
	}
	public void setRimshot(TextureRegion rimshot) {
		this.rimshot = rimshot;
	}
	public void setSine(TextureRegion sine) {
		this.sine = sine;
	}
	public void setSnare(TextureRegion snare) {
		this.snare = snare;
	}
	public void setSplash(TextureRegion splash) {
		this.splash = splash;
	}
	public void setTambourine(TextureRegion tambourine) {
		this.tambourine = tambourine;
	}
	public void setTom1(TextureRegion tom1) {
		this.tom1 = tom1;
	}
	public void setTom2(TextureRegion tom2) {
		this.tom2 = tom2;
	}
	public void setTom3(TextureRegion tom3) {
		this.tom3 = tom3;
	}
}
