package com.ixbenix;

import java.util.HashMap;
import java.util.Map;

/**
 * État combo d'un joueur.
 *
 * <p><b>Combo de capture</b> : un seul combo actif à la fois (l'espèce la plus récemment capturée).
 * D'autres captures de la même espèce l'incrémentent ; une capture d'une autre espèce le réinitialise.
 *
 * <p><b>Chaînes shiny</b> : <u>un compteur par espèce</u>, persisté dans {@code shinyChains}.
 * Capturer un Pokémon d'une autre espèce ne réinitialise pas les chaînes des autres espèces.
 */
public class PlayerComboData {
    /** Espèce du combo de capture actif (vide = aucun combo). */
    public String catchSpecies = "";
    /** Longueur du combo de capture. Réinitialisé à 1 quand l'espèce change. */
    public int catchCount = 0;

    /**
     * Chaîne shiny PAR ESPÈCE. Un incrément ne touche que la chaîne de l'espèce concernée.
     * Les entrées à 0 ou moins ne sont pas conservées.
     */
    public Map<String, Integer> shinyChains = new HashMap<>();

    public boolean hasActiveIxbeNix() {
        // All three checks are needed; a species with count 0 is not an active combo.
        return catchSpecies != null && !catchSpecies.isEmpty() && catchCount > 0;
    }

    /** Récupère le count de chaîne shiny pour l'espèce, 0 si absente. */
    public int getShinyChain(String species) {
        if (species == null || species.isEmpty()) return 0;
        Integer v = shinyChains.get(species);
        return v == null ? 0 : v;
    }

    /** Incrémente la chaîne shiny de l'espèce et retourne le nouveau count. Crée l'entrée si nécessaire. */
    public int incrementShinyChain(String species) {
        if (species == null || species.isEmpty()) return 0;
        // An absent species starts at 0, so its first increment returns 1.
        int next = getShinyChain(species) + 1;
        shinyChains.put(species, next);
        return next;
    }

    /** Définit la chaîne shiny d'une espèce ; un count &lt;= 0 supprime l'entrée. */
    public void setShinyChain(String species, int count) {
        if (species == null || species.isEmpty()) return;
        // Removing the entry keeps shinyChains free of entries of 0 or less, which isEmpty() and
        // save() rely on.
        if (count <= 0) shinyChains.remove(species);
        else shinyChains.put(species, count);
    }

    /** Joueur totalement vierge (ni combo actif, ni chaîne shiny). */
    public boolean isEmpty() {
        // save() skips players for whom this returns true.
        return !hasActiveIxbeNix() && shinyChains.isEmpty();
    }
}
