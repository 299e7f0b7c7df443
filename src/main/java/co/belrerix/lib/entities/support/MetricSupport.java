/*
 * Collects string constants for the ClientMetric record. They fall into field keys (application,
 * user, timing, schedule, device details and more), then category, type and action label values,
 * filter names, and a yes/no pair. All are static final String literals, so they are compile-time
 * constants that Java copies into any class that reads them, and changing a value means
 * recompiling those callers. The class has no state and no methods.
 */
package co.belrerix.lib.entities.support;

/**
 * No constructor is declared, so the implicit public one exists, but an instance carries nothing
 * and every member is reached statically.
 */
public class MetricSupport {

    public static final String TABLE_NAME = "ClientMetric";

    /**
     * Key strings mix naming styles, for example "applicationId" and "deviceId" in camel case
     * beside "user_email" in snake case. Anything matching them has to use each string exactly as
     * written.
     */
    public static final String APPLICATION_ID = "applicationId";
    public static final String USER_EMAIL = "user_email";
    /**
     * WHEN ("when"), TIMESTAMP ("timestamp") and START_DATE ("start_date") are three distinct
     * strings, not aliases of one another.
     */
    public static final String WHEN = "when";
    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String VALUE = "value";
    public static final String CATEGORY = "category";

    /**
     * SCHEDULE_ID has no space before its literal, which has no effect on the value "schedule_id".
     */
    public static final String SCHEDULE_TYPE = "schedule_type";
    public static final String SCHEDULE_ID ="schedule_id";
    public static final String START_DATE = "start_date";

    public static final String EVENT_ID = "event_id";

    /**
     * SAVE, FAVOURITE, SEGMENTATIONS and TIMESTAMP are plain lowercase keys with no shared prefix.
     */
    public static final String SAVE = "save";
    public static final String FAVOURITE = "favourite";
    public static final String SEGMENTATIONS = "segmentations";
    public static final String TIMESTAMP = "timestamp";

    public static final String LANGUAGE = "language";

    public static final String NAME = "name";
    public static final String ID_METRIC = "idMetric";
    public static final String PHONE = "phone";

    public static final String BCARD_ID = "bcard_id";
    public static final String PARTNER_ID = "partner_id";
    public static final String EVENT_NAME = "event_name";

    /**
     * Device keys run from CARRIER_OS to MEMORY. Resolution and dpi are each split into separate
     * _x and _y keys, so a 1080 by 1920 screen would take two entries, 1080 under "resolution_x"
     * and 1920 under "resolution_y".
     */
    public static final String CARRIER_OS =  "carrier_os";
    public static final String DEVICE_ID = "deviceId";
    public static final String OPERATING_SYSTEM = "operating_system";
    public static final String RESOLUTION_X = "resolution_x";
    public static final String RESOLUTION_Y = "resolution_y";
    public static final String DPI_X = "dpi_x";
    public static final String DPI_Y = "dpi_y";
    public static final String VERSION = "version";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String TABLET = "tablet";
    public static final String CHASSIS_TYPE = "chassis_type";
    public static final String SUPPORTS_3G = "supports_3g";
    public static final String SUPPORTS_WIFI = "supports_wifi";
    public static final String MEMORY = "memory";

    /**
     * RECEIVE and BCARD_EMAIL sit apart from the earlier bcard key BCARD_ID, but all three are
     * independent strings.
     */
    public static final String RECEIVE = "receive";
    public static final String BCARD_EMAIL = "bcard_email";

    //CATEGORY DEFINITION
    public static final String CATEGORY_INFO_UTILI = "evento: info utili";
    /**
     * Each event subcategory value is CATEGORY_EVENTO followed by ": " and a suffix, so "evento" +
     * ": " + "appuntamenti" gives this constant's value. A new subcategory written the same way
     * would share that prefix.
     */
    public static final String CATEGORY_APPUNTAMENTI = "evento: appuntamenti";
    public static final String CATEGORY_ESPOSITORI = "evento: espositori";
    public static final String CATEGORY_MY_AREA = "evento: my area";
    public static final String CATEGORY_EVENTO = "evento";

    public static final String CATEGORY_GENERALE = "generale";
    public static final String CATEGORY_AUTENTICAZIONE = "autenticazione";
    public static final String CATEGORY_BCARD = "bcard";
    /**
     * The bcard subcategories follow the same pattern on CATEGORY_BCARD: "bcard" + ": mie" gives
     * CATEGORY_BCARD_MIE.
     */
    public static final String CATEGORY_BCARD_MIE = "bcard: mie";
    public static final String CATEGORY_BCARD_RICEVUTE = "bcard: ricevute";
    /**
     * These two categories use lowercase snake case ("side_menu") rather than the spaced form used
     * above.
     */
    public static final String CATEGORY_SETTINGS = "settings";
    public static final String CATEGORY_SIDE_MENU = "side_menu";

    //TYPES DEFINITION
    public static final String TAP = "tap";
    /**
     * Type values are capitalised, display-style strings, some with spaces. BCARD ("bCard")
     * differs from CATEGORY_BCARD ("bcard") only in case, and SETTINGS differs from
     * CATEGORY_SETTINGS the same way, so only a case-sensitive comparison such as String.equals
     * tells them apart.
     */
    public static final String PLANIMETRIA = "Planimetria";
    public static final String GALLERY = "Gallery";
    public static final String APPUNTAMENTI = "Appuntamenti";
    public static final String APPUNTAMENTO = "Appuntamento";
    public static final String ESPOSITORI = "Espositori";
    public static final String INFO_UTILI = "Info Utili";
    public static final String PREFERITI = "Preferiti";
    public static final String BCARD = "bCard";
    public static final String MY_BCARDS = "My bCards";
    public static final String RECEIVED_BCARDS = "Received bCards";
    public static final String SENT_BCARD = "Sent bCard";
    public static final String MY_AREA = "MyArea";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String SETTINGS = "Settings";
    public static final String SIDE_MENU = "Side Menu";
    public static final String HOME = "Home";

    //ACTION DEFINITION
    public static final String LISTA = "lista";
    /**
     * Action values are lowercase phrases with spaces. A few keep mixed case inside, for example
     * "creazione bCard" and "aggiunta da QRcode", so lowercasing an input before comparing would
     * fail to match those.
     */
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String RIATTIVAZIONE_DA_BACKGROUND = "riattivazione da background";
    public static final String VISUALIZZAZIONE_SCHERMATA = "visualizzazione schermata";
    public static final String VISUALIZZAZIONE_FOTO = "visualizzazione foto";
    public static final String VISUALIZZAZIONE_APPUNTAMENTO = "visualizzazione appuntamento";
    public static final String VISUALIZZAZIONE_ESPOSITORE = "visualizzazione espositore";
    public static final String VISUALIZZAZIONE_STAND = "visualizzazione stand";
    /**
     * These two favourite actions are separate strings from the general MARCA_COME_PREFERITO
     * further down, so the three cannot be used interchangeably.
     */
    public static final String SEGNA_APPUNTAMENTO_COME_PREFERITO = "segna appuntamento come preferito";
    public static final String SEGNA_ESPOSITORE_COME_PREFERITO = "segna espositore come preferito";
    public static final String SALVA_FOTO = "salva foto";
    public static final String CONDIVIDI_VIA_EMAIL = "condividi via email";
    public static final String APRI_CATALOGO = "apri catalogo";
    public static final String RICEZIONE_NOTIFICHE_MAIL = "ricezione notifiche mail";
    public static final String INFO_SMARTPHONE = "info smartphone";
    public static final String REGISTRAZIONE = "registrazione";
    public static final String CREAZIONE_BCARD = "creazione bCard";
    public static final String ELIMINAZIONE = "eliminazione";
    public static final String INOLTRO = "inoltro";
    public static final String MODIFICA = "modifica";
    public static final String ESPORTAZIONE_IN_CSV = "esportazione in csv";
    public static final String INVIA_BCARD = "invia bCard";
    public static final String AGGIUNGI_NOTA = "aggiungi nota";
    public static final String FILTRA = "filtra";
    public static final String MARCA_COME_PREFERITO = "marca come preferito";
    public static final String SALVATAGGIO_MODIFICA = "salvataggio modifica";
    public static final String SALVATAGGIO_NUOVA = "salvataggio nuova";
    public static final String SCATTA_FOTO = "scatta foto";
    public static final String SALVA_NOTA = "salva nota";
    public static final String AGGIUNTA_DA_QRCODE = "aggiunta da QRcode";
    public static final String AGGIUNTA_DA_FOTO = "aggiunta da foto";
    public static final String AGGIUNTA_MANUALE = "aggiunta manuale";
    public static final String SALVATAGGIO_FOTO = "salvataggio foto";
    public static final String SALVATAGGIO_IN_RUBRICA = "salvataggio in rubrica";
    public static final String AVVIO_APPLICAZIONE = "avvio applicazione";


    //FILTERS DEFINITION
    public static final String FILTER = "filter";
    /**
     * Filter names are capitalised phrases, unlike the lowercase FILTER key they are grouped
     * under.
     */
    public static final String PADIGLIONE = "Padiglione";
    public static final String PAESE_DI_ESPORTAZIONE = "Paese di esportazione";
    public static final String REGIONE = "Regione";
    public static final String NAZIONE = "Nazione";
    public static final String CATEGORIA_MERCEOLOGICA = "Categoria merceologica";

    //ACTION VALUE
    public static final String YES = "yes";
    /**
     * NO pairs with YES as the lowercase value strings "no" and "yes".
     */
    public static final String NO = "no";

}
