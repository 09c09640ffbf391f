package evvavik.com.sqlite;

/**
 * Common base of the stored cards. The id is the row id the card's DAO gave it, or null before
 * the card is first saved.
 */
public abstract class Card {
    protected Long id = null;

    public Long getId() {
        return id;
    }
}
