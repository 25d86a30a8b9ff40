/*
 * Gson model of one reply grouping two lists of GamingPizzicato and one of GamingChat. Every list
 * is initialised empty and the class has a no-argument constructor, so a key absent from the JSON
 * leaves an empty list instead of null.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GamingPizzicaBalance implements Serializable{
	
	@Expose
	private List<GamingPizzicato> pizzicati = new ArrayList<>();
	@Expose
	private List<GamingPizzicato> pizzicatoDa = new ArrayList<>();
	/**
	 * Each GamingChat here can be turned into a local row with ChatDBMapper.mapperChatRelation.
	 */
	@Expose
	private List<GamingChat> chatRelations = new ArrayList<>();

	/**
	 * 
	 * @return
	 *     The pizzicati
	 */
	public List<GamingPizzicato> getPizzicati() {
		return pizzicati;
	}
	
	/**
	 * 
	 * @param pizzicati
	 *     The pizzicati
	 */
	public void setPizzicati(List<GamingPizzicato> pizzicati) {
		this.pizzicati = pizzicati;
	}
	
	/**
	 * 
	 * @return
	 *     The pizzicatoDa
	 */
	public List<GamingPizzicato> getPizzicatoDa() {
		return pizzicatoDa;
	}
	
	/**
	 * 
	 * @param pizzicatoDa
	 *     The pizzicatoDa
	 */
	public void setPizzicatoDa(List<GamingPizzicato> pizzicatoDa) {
		this.pizzicatoDa = pizzicatoDa;
	}

	/**
	 * @return the chatRelations
	 */
	public List<GamingChat> getChatRelations() {
		return chatRelations;
	}

	/**
	 * @param chatRelations the chatRelations to set
	 */
	public void setChatRelations(List<GamingChat> chatRelations) {
		this.chatRelations = chatRelations;
	}

}
