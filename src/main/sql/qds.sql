-- Schema of the app database assets/qds.s3db, which DBHelper copies into the app's databases
-- folder on first start (the app itself creates no table). The build makes the asset from this
-- file with sqlite3. Column names are spelled exactly as the code spells them: Android's cursor
-- looks columns up by exact name (Id, QID, Feld, startZeil, ...).
--
-- Ids the server or the caller supplies get no PRIMARY KEY or UNIQUE: the same Id is legal for
-- other users and companies, and the accessors keep rows unique themselves. Only Company, Login,
-- user and annotation number their rows here. Values are read with getString, so columns are
-- TEXT, except where the code compares or sorts them as numbers (katalog.ID, intervallID,
-- startKW < week, startJahr = year) or reads them with getInt (is_send).

CREATE TABLE katalog (
    Id INTEGER,
    intervallID INTEGER,
    hauptkatalog TEXT,
    unterkatalog TEXT,
    aktiv TEXT,
    katalogkennung TEXT,
    ausfuehrender TEXT,
    art TEXT,
    format TEXT,
    inhalt TEXT,
    wert TEXT,
    tabelle TEXT,
    Feld TEXT,
    script TEXT,
    katalogInfo TEXT,
    katalogBestand TEXT,
    katalogMangel TEXT,
    katalogGefahr TEXT,
    pruefer TEXT,
    company TEXT
);

CREATE TABLE Company (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    catalog TEXT,
    code TEXT,
    uuid TEXT,
    name TEXT,
    multi_selection TEXT,
    bemerkung TEXT
);

CREATE TABLE Login (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    sid TEXT,
    name TEXT
);

CREATE TABLE user (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    benutzer TEXT,
    vorname TEXT,
    nachname TEXT
);

CREATE TABLE objektdaten (
    Id TEXT,
    QID TEXT,
    he TEXT,
    we TEXT,
    me TEXT,
    kontierung TEXT,
    bundesland TEXT,
    plz TEXT,
    ort TEXT,
    ortsteil TEXT,
    strasse TEXT,
    hsnr TEXT,
    art TEXT,
    baujahr TEXT,
    team TEXT,
    geo_L TEXT,
    geo_B TEXT,
    company TEXT,
    pruefer TEXT,
    appUser TEXT,
    whg TEXT,
    geschoss TEXT,
    lage TEXT,
    unternehmen TEXT
);

CREATE TABLE objektdatensofortpruefung (
    Id TEXT,
    QID TEXT,
    he TEXT,
    we TEXT,
    me TEXT,
    kontierung TEXT,
    bundesland TEXT,
    plz TEXT,
    ort TEXT,
    ortsteil TEXT,
    strasse TEXT,
    hsnr TEXT,
    art TEXT,
    baujahr TEXT,
    team TEXT,
    geo_L TEXT,
    geo_B TEXT,
    company TEXT,
    pruefer TEXT,
    appUser TEXT,
    geschoss TEXT,
    lage TEXT
);

-- geschoss and lage: ObjektDatenSQL.getSearchUrlaubObjektList maps these rows with the
-- objektdaten mapper, which reads both.
CREATE TABLE objektdaten_urlaub (
    Id TEXT,
    QID TEXT,
    he TEXT,
    we TEXT,
    me TEXT,
    kontierung TEXT,
    bundesland TEXT,
    plz TEXT,
    ort TEXT,
    ortsteil TEXT,
    strasse TEXT,
    hsnr TEXT,
    art TEXT,
    baujahr TEXT,
    team TEXT,
    geo_L TEXT,
    geo_B TEXT,
    company TEXT,
    pruefer TEXT,
    appUser TEXT,
    geschoss TEXT,
    lage TEXT
);

-- PruefungenSQL.insert does not write is_send, and every list asks for is_send=0.
CREATE TABLE pruefungen (
    Id TEXT,
    QID TEXT,
    objektID TEXT,
    zuordnungID TEXT,
    intervallID INTEGER,
    pruefer TEXT,
    katalogID TEXT,
    dateienID TEXT,
    katalogkennung TEXT,
    objStartZeit TEXT,
    objEndZeit TEXT,
    startZeil TEXT,
    endZeit TEXT,
    geprDurch TEXT,
    status TEXT,
    bemerkung TEXT,
    geo_L TEXT,
    geo_B TEXT,
    betreuer TEXT,
    gruppe TEXT,
    startKW INTEGER,
    startJahr INTEGER,
    is_send INTEGER NOT NULL DEFAULT 0,
    company TEXT,
    tempStatus TEXT,
    valid_start_date TEXT,
    valid_end_date TEXT
);

CREATE TABLE nfcpruefungen (
    Id TEXT,
    QID TEXT,
    objektID TEXT,
    zuordnungID TEXT,
    intervallID INTEGER,
    pruefer TEXT,
    katalogID TEXT,
    dateienID TEXT,
    katalogkennung TEXT,
    objStartZeit TEXT,
    objEndZeit TEXT,
    startZeil TEXT,
    endZeit TEXT,
    geprDurch TEXT,
    status TEXT,
    bemerkung TEXT,
    geo_L TEXT,
    geo_B TEXT,
    betreuer TEXT,
    gruppe TEXT,
    startKW INTEGER,
    startJahr INTEGER,
    is_send INTEGER NOT NULL DEFAULT 0,
    company TEXT,
    tempStatus TEXT,
    valid_start_date TEXT,
    valid_end_date TEXT
);

CREATE TABLE intervall (
    Id TEXT,
    intervall TEXT,
    zaehler TEXT,
    typ TEXT
);

CREATE TABLE intervall_user (
    Id TEXT,
    intervall TEXT,
    zaehler TEXT,
    typ TEXT
);

CREATE TABLE annotation (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    katalogID TEXT,
    name TEXT,
    type TEXT,
    inhalt TEXT,
    pruefungenID TEXT,
    value TEXT,
    company TEXT
);

CREATE TABLE picture (
    Id TEXT,
    parentID TEXT,
    path TEXT,
    type TEXT,
    pruefer TEXT,
    company TEXT,
    status TEXT,
    folderpath TEXT
);

CREATE TABLE gallery (
    Id TEXT,
    objectID TEXT,
    type TEXT,
    path TEXT
);
