package co.belrerix.motorbikeexpo.utils.entities;

/**
 * Gson mapping for a value given per language, {"it": …, "en": …}. The value is a text or an
 * ImageUtils; EventService stores "it" under it-IT and "en" under en-US.
 */
public class TranslationUtils<T> {

    private T it;

    private T en;

    public T getIt() {
        return it;
    }

    public T getEn() {
        return en;
    }
}
