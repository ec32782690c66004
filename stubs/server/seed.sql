-- Stand-in for the company's server: the data its store starts with (QdsServer reads this file
-- into a new store; the tables are made by Store.java). Two companies, their users, objects,
-- catalogues for every kind of executor the app routes (Reiniger, Prüfer, ALG, VS), a batch
-- catalogue (kind "RP"), intervals and the open checks.

-- The app's version: getVersion reports it; with update_mode '1' an app of another version is
-- told to update and its login stops. It must equal the app's versionName.
INSERT INTO app_version (nameOfApp, aktlNr, update_mode, system) VALUES ('QDS', '1.0', '1', 'Android');

-- bemerkung: "LV" shows the LV login button on the company list
INSERT INTO company (uuid, name, code, catalog, multi_selection, bemerkung) VALUES
  ('WBN-01', 'Wohnbau Nord GmbH',  'WBN', 'Standard', '0', 'LV'),
  ('HVS-02', 'Hausverwaltung Süd', 'HVS', 'Standard', '0', '');

INSERT INTO benutzer (username, password, vorname, nachname) VALUES
  ('mmuster', 'geheim123',  'Max',   'Muster'),
  ('eberg',   'sommer2024', 'Erika', 'Berg'),
  ('kwolf',   'winter2024', 'Klaus', 'Wolf');

INSERT INTO mitglied (username, company) VALUES
  ('mmuster', 'WBN-01'), ('mmuster', 'HVS-02'), ('eberg', 'WBN-01'), ('kwolf', 'HVS-02');

-- The app maps interval ids to days itself (8 = 30, 10 = 7, 11 = 14, 12 = 365).
INSERT INTO intervall (company, Id, intervall, zaehler, typ) VALUES
  ('WBN-01', 10, 'wöchentlich', '1', 'W'),
  ('WBN-01', 11, '14-tägig',    '2', 'W'),
  ('WBN-01',  8, 'monatlich',   '1', 'M'),
  ('WBN-01', 12, 'jährlich',    '1', 'J');
INSERT INTO intervall (company, Id, intervall, zaehler, typ)
  SELECT 'HVS-02', Id, intervall, zaehler, typ FROM intervall WHERE company = 'WBN-01';

-- the intervals a user may choose to load (login mode "interval")
INSERT INTO intervall_user (username, company, intervallID) VALUES
  ('mmuster', 'WBN-01', 10), ('mmuster', 'WBN-01', 8), ('mmuster', 'WBN-01', 12),
  ('eberg',   'WBN-01', 10), ('eberg',   'WBN-01', 8),
  ('mmuster', 'HVS-02', 10), ('mmuster', 'HVS-02', 12),
  ('kwolf',   'HVS-02', 8),  ('kwolf',   'HVS-02', 12);

-- Objects. geo_B is the latitude, geo_L the longitude. baujahr is also read by the app for the
-- object kind: "haus", "garagen", "WEG", "dg" in it change the Prüfer groups; none of these use it.
-- qid_valid: 0 = no QID, 1 = QID assigned but not confirmed, 2 = confirmed. pruefer: the
-- object's inspector.
INSERT INTO objekt (Id, company, QID, qid_valid, he, we, me, kontierung, bundesland, plz, ort, ortsteil,
                    strasse, hsnr, art, baujahr, team, geo_B, geo_L, geschoss, lage, unternehmen, pruefer) VALUES
  (101, 'WBN-01', '1000-1000-0000-0101', '2', 'HE-01', 'WE-1001', 'ME-01', 'K-4711-101', 'Berlin', '10115', 'Berlin',
        'Mitte', 'Chausseestraße', '12', 'Mehrfamilienhaus', '1908', 'Team Mitte', '52.5290', '13.3840', 'EG', 'links',
        'Wohnbau Nord Berlin', 'mmuster'),
  (102, 'WBN-01', '1000-1000-0000-0102', '2', 'HE-02', 'WE-1002', 'ME-04', 'K-4711-102', 'Berlin', '10405', 'Berlin',
        'Prenzlauer Berg', 'Greifswalder Straße', '80', 'Mehrfamilienhaus', '1965', 'Team Nord', '52.5322', '13.4286',
        '1. OG', 'rechts', 'Wohnbau Nord Berlin', 'mmuster'),
  (103, 'WBN-01', '', '0', 'HE-03', 'WE-1003', 'ME-02', 'K-4711-103', 'Berlin', '10243', 'Berlin', 'Friedrichshain',
        'Karl-Marx-Allee', '90', 'Wohnanlage mit Spielplatz', '1958', 'Team Ost', '52.5175', '13.4357', '', '',
        'Wohnbau Nord Berlin', 'mmuster'),
  (104, 'WBN-01', '1000-1000-0000-0104', '1', 'HE-04', 'WE-2001', 'ME-01', 'K-4711-104', 'Brandenburg', '14467',
        'Potsdam', 'Innenstadt', 'Brandenburger Straße', '5', 'Wohn- und Geschäftshaus', '1890', 'Team Potsdam', '', '',
        'EG', 'Mitte', 'Wohnbau Nord Potsdam', 'mmuster'),
  (105, 'WBN-01', '', '0', 'HE-05', 'WE-2002', 'ME-03', 'K-4711-105', 'Brandenburg', '14471', 'Potsdam', 'Potsdam West',
        'Zeppelinstraße', '20', 'Mehrfamilienhaus', '1972', 'Team Potsdam', '52.3960', '13.0320', '', '',
        'Wohnbau Nord Potsdam', 'eberg'),
  (106, 'WBN-01', '1000-1000-0000-0106', '1', 'HE-06', 'WE-2003', 'ME-01', 'K-4711-106', 'Brandenburg', '14482',
        'Potsdam', 'Babelsberg', 'Am Kanal', '3', 'Reihenhaus', '2001', 'Team Potsdam', '52.3930', '13.1010', '', '',
        'Wohnbau Nord Potsdam', ''),
  (107, 'WBN-01', '', '0', 'HE-07', 'WE-1004', 'ME-02', 'K-4711-107', 'Berlin', '13353', 'Berlin', 'Wedding',
        'Müllerstraße', '44', 'Mehrfamilienhaus', '1930', 'Team Nord', '52.5480', '13.3530', '', '',
        'Wohnbau Nord Berlin', 'eberg'),
  (201, 'HVS-02', '1000-1000-0000-0201', '2', 'HE-11', 'WE-3001', 'ME-01', 'K-0815-201', 'Bayern', '80802', 'München',
        'Schwabing', 'Leopoldstraße', '40', 'Mehrfamilienhaus', '1912', 'Team Schwabing', '48.1590', '11.5850', '2. OG',
        'links', 'Hausverwaltung Süd München', 'mmuster'),
  (202, 'HVS-02', '', '0', 'HE-12', 'WE-3002', 'ME-02', 'K-0815-202', 'Bayern', '80331', 'München', 'Altstadt',
        'Sendlinger Straße', '7', 'Wohn- und Geschäftshaus', '1899', 'Team Altstadt', '48.1352', '11.5695', '', '',
        'Hausverwaltung Süd München', 'mmuster'),
  (203, 'HVS-02', '', '0', 'HE-13', 'WE-4001', 'ME-01', 'K-0815-203', 'Bayern', '86150', 'Augsburg', 'Innenstadt',
        'Maximilianstraße', '15', 'Mehrfamilienhaus', '1925', 'Team Augsburg', '48.3650', '10.8990', '', '',
        'Hausverwaltung Süd Augsburg', 'kwolf');

-- Catalogues of WBN-01. One row is one question; each assigned object gets one check per question.
-- format: radio | edit | combi | datum | signatur | foto (VS) | Reiniger: "radio", "edit",
--   "edit,true" (remark required), "edit,Sig{a,b}" (two signatures).
-- inhalt/wert: radio and combi labels and values (";"), Reiniger radio values (","); edit: the
--   input rule ("{1,3};0": 1 to 3 digits, 0 forbidden; "{1,4}{2}": 1 to 4 digits and 2 decimals;
--   "[A<chars>;<length>]": allowed characters); datum: the date pattern, wert "true" = required.
-- katalogGefahr: the group of a checker question ("master" = master question; "signatur" in lower
--   case, the name the checker finish looks for, = the signature group); for Reiniger the
--   hazards offered with "gefahr". katalogMangel: Reiniger defects; "prior: ..." = priority row;
--   "Mangel" for ALG OK/Mangel questions. katalogInfo: info text, or phrases (";") for free text.
-- katalogBestand: error text of a failing script; VS: stock remarks. script: the rules of parse/.
INSERT INTO katalog (Id, company, intervallID, hauptkatalog, unterkatalog, katalogkennung, ausfuehrender, art,
                     format, inhalt, wert, tabelle, Feld, script, katalogInfo, katalogBestand, katalogMangel,
                     katalogGefahr) VALUES
  -- Reiniger: weekly cleaning
  (1, 'WBN-01', '10', 'Unterhaltsreinigung', 'Treppenhaus reinigen', '90001', 'Reiniger', '', 'radio',
      'OK,mangel,gefahr', 'OK,mangel,gefahr', '', '', '', 'Treppenhaus vom Keller bis zum Dachboden feucht wischen.',
      '', 'Verschmutzung;Beschädigung;Geländer lose', 'Rutschgefahr;Stolperstelle'),
  (2, 'WBN-01', '10', 'Unterhaltsreinigung', 'Zählerstand Wasseruhr', '90002', 'Reiniger', '', 'edit,true',
      'Zählerstand', '', '', '', '', 'Zählerstand der Hauptwasseruhr im Keller ablesen und eintragen.', '', '', ''),
  (3, 'WBN-01', '10', 'Unterhaltsreinigung', 'Mülltonnenplatz säubern', '90003', 'Reiniger', '', 'radio',
      'OK,mangel,gefahr,nv', 'OK,mangel,gefahr,nv', '', '', '', 'Tonnenplatz fegen, Beistellungen melden.', '',
      'Sperrmüll abgestellt;Tonne beschädigt', 'Glasscherben;Ratten'),
  (4, 'WBN-01', '10', 'Unterhaltsreinigung', 'Glasreinigung Hauseingang', '90004', 'Reiniger', '',
      'edit,Sig{Hausmeister,Mieter}', 'Bemerkung', '', '', '', '', 'Glasflächen der Eingangstür innen und außen reinigen.',
      '', '', ''),
  (5, 'WBN-01', '10', 'Unterhaltsreinigung', 'Abnahme der Reinigung', '90005', 'Reiniger', '', 'signatur', '', '', '',
      '', '', 'Unterschrift des Hausmeisters.', '', '', ''),
  -- batch work (Stapelverarbeitung): kind RP
  (6, 'WBN-01', '10', 'Winterdienst', 'Gehwege räumen und streuen', '95001', 'Reiniger', 'RP', 'radio', 'OK,mangel',
      'OK,mangel', '', '', '', 'Gehwege vor dem Haus bis 7 Uhr räumen und streuen.', '',
      'nicht geräumt;nicht gestreut', 'Glätte;Eisplatten'),

  -- Prüfer: yearly inspection. The "blind" row steers the groups: script = groups to hide,
  -- katalogBestand = the order of all checker groups (Prüfer and ALG).
  (20, 'WBN-01', '12', 'blind', 'Gruppensteuerung', '60000', 'Prüfer', '', '', '', '', '', '', '', '',
      'master;Gebäude;Keller;Nebengebäude;Allgemeinzustand;Außenanlage;Technik;signatur', '', 'blind'),
  -- master: the answers switch the groups on
  (21, 'WBN-01', '12', 'Objektbegehung', 'Gebäudetyp', '60001', 'Prüfer', '', 'radio', 'Wohnhaus;Wohnhaus mit Keller',
      '1;2', '', 'typ', '{typ="1"|typ="2"}{Gebäude;1}:{typ="2"}{Keller;1}{Keller;0}', '', '', '', 'master'),
  (22, 'WBN-01', '12', 'Objektbegehung', 'Nebengebäude vorhanden', '60002', 'Prüfer', '', 'radio', 'Ja;Nein', '1;2',
      '', 'neben', '{neben="1"}{Nebengebäude;1}{Nebengebäude;0}', '', '', '', 'master'),
  -- Gebäude
  (23, 'WBN-01', '12', 'Objektbegehung', 'Zustand der Fassade', '60010', 'Prüfer', '', 'radio', 'gut;mittel;schlecht',
      '1;2;3', '', 'fassade', 'true;60010', '', '', '', 'Gebäude'),
  (24, 'WBN-01', '12', 'Objektbegehung', 'Schäden an der Fassade', '60011', 'Prüfer', '', 'edit', '', '', '',
      'fassadetext', '{fassade="3"}{true;60011}', 'Risse im Putz;Abplatzungen;Feuchteflecken;Graffiti', '',
      'prior: hoch, mittel, niedrig', 'Gebäude'),
  (25, 'WBN-01', '12', 'Objektbegehung', 'Anzahl Wohneinheiten', '60012', 'Prüfer', '', 'edit', '{1,3};0', '', '',
      'weanzahl', '[true;60012]{weanzahl>200}{error}', '',
      'Mehr als 200 Wohneinheiten sind für dieses Objekt nicht plausibel.', '', 'Gebäude'),
  (26, 'WBN-01', '12', 'Objektbegehung', 'Dachfläche in m²', '60013', 'Prüfer', '', 'edit', '{1,4}{2}', '', '',
      'dachflaeche', '', '', 'Bitte die Fläche mit zwei Nachkommastellen angeben, z. B. 125,50.', '', 'Gebäude'),
  (27, 'WBN-01', '12', 'Objektbegehung', 'Letzte Wartung der Heizung', '60014', 'Prüfer', '', 'datum', 'dd.MM.yyyy',
      'true', '', 'heizung', '', '', '', '', 'Gebäude'),
  (28, 'WBN-01', '12', 'Objektbegehung', 'Zustand des Hauseingangs', '60015', 'Prüfer', '', 'combi',
      'in Ordnung;beschädigt{edit,true};gefährlich{edit,true}{foto,true}', 'OK;Mangel;Gefahr', '', 'eingang', '',
      'Tür klemmt;Glas gesprungen;Beleuchtung defekt', '', '', 'Gebäude'),
  (29, 'WBN-01', '12', 'Objektbegehung', 'Hausnummer gut sichtbar', '60016', 'Prüfer', '', 'radio', 'Ja;Nein', '1;2',
      '', 'hausnummer', '{typ="1"|typ="2"}{wert="1"}', '', '', '', 'Gebäude'),
  (30, 'WBN-01', '12', 'Objektbegehung', 'Zugang zum Nebengebäude geprüft', '60017', 'Prüfer', '', 'radio', 'Ja;Nein',
      '1;2', '', 'nebenzugang', '[true;60017]{neben="1"}{link&Nebengebäude;1}', '', '', '', 'Gebäude'),
  -- Keller (when the master says "Wohnhaus mit Keller")
  (31, 'WBN-01', '12', 'Objektbegehung', 'Feuchtigkeit im Keller', '60020', 'Prüfer', '', 'radio', 'keine;leicht;stark',
      '1;2;3', '', 'feuchte', 'true;60020', '', '', '', 'Keller'),
  (32, 'WBN-01', '12', 'Objektbegehung', 'Maßnahme gegen Feuchtigkeit', '60021', 'Prüfer', '', 'edit', '', '', '',
      'feuchtetext', '{feuchte="3"}{true;60021}', 'Lüften;Trockenlegung beauftragen;Gutachter einschalten', '', '',
      'Keller'),
  (33, 'WBN-01', '12', 'Objektbegehung', 'Anzahl Kellerfenster', '60022', 'Prüfer', '', 'edit', '{1,2}', '', '',
      'kellerfenster', '', '', '', '', 'Keller'),
  -- Nebengebäude (master answer, or the link button in Gebäude)
  (34, 'WBN-01', '12', 'Objektbegehung', 'Zustand des Nebengebäudes', '60030', 'Prüfer', '', 'radio',
      'gut;mittel;schlecht', '1;2;3', '', 'nebenzustand', 'true;60030', '', '', '', 'Nebengebäude'),
  (35, 'WBN-01', '12', 'Objektbegehung', 'Nutzung des Nebengebäudes', '60031', 'Prüfer', '', 'edit',
      '[Aa-zA-Z0-9äöüÄÖÜß -;40]', '', '', 'nebennutzung', '', '', 'Nur Buchstaben, Ziffern und Leerzeichen, höchstens 40.',
      '', 'Nebengebäude'),
  -- signature
  (36, 'WBN-01', '12', 'Objektbegehung', 'Unterschrift des Hausmeisters', '60040', 'Prüfer', '', 'signatur', '', '', '',
      '', '', '', '', '', 'signatur'),

  -- ALG: quality walk, monthly (8) and yearly (12). "OK;Mangel;Gefahr;NV;NB" questions get the
  -- duplicate, map and position buttons; their value is the position of the answer.
  (40, 'WBN-01', '8', 'Qualitätsbegehung', 'Allgemeiner Eindruck', '70001', 'ALG', '', 'radio', 'OK;Mangel', '1;5', '',
      'eindruck', 'true;70001', '', '', 'Mangel', 'Allgemeinzustand'),
  (41, 'WBN-01', '8', 'Qualitätsbegehung', 'Treppenhaus', '70002', 'ALG', '', 'radio', 'OK;Mangel;Gefahr;NV;NB',
      '0;1;2;3;4', '', 'treppenhaus', 'true;70002', '', '', '', 'Allgemeinzustand'),
  (42, 'WBN-01', '8', 'Qualitätsbegehung', 'Beleuchtung', '70003', 'ALG', '', 'combi',
      'funktioniert;defekt{edit,true};fehlt{edit,true}{foto,true}', 'OK;Mangel;Gefahr', '', 'beleuchtung', '',
      'Leuchtmittel tauschen;Bewegungsmelder defekt', '', '', 'Allgemeinzustand'),
  (43, 'WBN-01', '8', 'Qualitätsbegehung', 'Außenanlage', '70004', 'ALG', '', 'radio', 'OK;Mangel;Gefahr;NV;NB',
      '0;1;2;3;4', '', 'aussen', 'true;70004', '', '', '', 'Außenanlage'),
  (44, 'WBN-01', '8', 'Qualitätsbegehung', 'Maßnahmen Außenanlage', '70005', 'ALG', '', 'edit', '', '', '',
      'aussentext', '{aussen="1"|aussen="2"}{true;70005}', 'Laub entfernen;Rasen mähen;Hecke schneiden', '', '',
      'Außenanlage'),
  (45, 'WBN-01', '8', 'Qualitätsbegehung', 'Datum der Begehung', '70006', 'ALG', '', 'datum', 'dd.MM.yyyy', 'true', '',
      'begehung', '', '', '', '', 'Außenanlage'),
  (46, 'WBN-01', '8', 'Qualitätsbegehung', 'Signatur Objektbetreuer', '70009', 'ALG', '', 'signatur', '', '', '', '', '',
      '', '', '', 'signatur'),
  (47, 'WBN-01', '12', 'Qualitätsbegehung', 'Spielplatz Sicherheitsprüfung', '70010', 'ALG', '', 'radio',
      'OK;Mangel;Gefahr;NV;NB', '0;1;2;3;4', '', 'spielplatz', 'true;70010', '', '', '', 'Technik'),
  (48, 'WBN-01', '12', 'Qualitätsbegehung', 'Rauchwarnmelder geprüft (Anzahl)', '70011', 'ALG', '', 'edit', '{1,2}',
      '', '', 'rauchmelder', 'true;70011', '', '', 'prior: 1, 2, 3', 'Technik'),
  (49, 'WBN-01', '12', 'Qualitätsbegehung', 'Signatur Objektbetreuer jährlich', '70012', 'ALG', '', 'signatur', '', '',
      '', '', '', '', '', '', 'signatur'),

  -- VS: traffic safety; the main catalogue (hauptkatalog) is the group. Radio labels carry the
  -- flags {edit,true}, {foto,true}, geo and prior<digits> (the priorities offered); foto: wert
  -- "<folder>;true" = photo required; datum: the picker shows only with a wert.
  (60, 'WBN-01', '8', 'Spielplatz', 'Spielgeräte Sichtprüfung', '80001', 'VS', '', 'radio',
      'in Ordnung;Mangel {edit,true}{foto,true} geo prior123;nicht vorhanden', 'OK;Mangel;nv', '', '', '',
      'Alle Spielgeräte auf lose Teile, Splitter und scharfe Kanten prüfen.',
      'Schraube locker;Holz gesplittert;Fallschutz fehlt', '', 'VS Spielplatz'),
  (61, 'WBN-01', '8', 'Spielplatz', 'Sandkasten', '80002', 'VS', '', 'combi', 'sauber;verschmutzt{edit,true}',
      'OK;Mangel', '', '', '', 'Sand auf Glas und Tierkot prüfen.', 'Glasscherben;Tierkot', '', 'VS Spielplatz'),
  (62, 'WBN-01', '8', 'Spielplatz', 'Letzter Sandaustausch', '80003', 'VS', '', 'datum', 'dd.MM.yyyy', 'true', '', '', '',
      'Datum laut Aushang.', '', '', 'VS Spielplatz'),
  (63, 'WBN-01', '8', 'Spielplatz', 'Foto Gesamtansicht', '80004', 'VS', '', 'foto', '', 'Gesamtansicht;true', '', '',
      '', 'Ein Foto des ganzen Spielplatzes.', '', '', 'VS Spielplatz'),
  (64, 'WBN-01', '10', 'Außenbeleuchtung', 'Wegbeleuchtung', '80010', 'VS', '', 'radio',
      'in Ordnung;defekt {edit,true} geo;nicht vorhanden', 'OK;Mangel;nv', '', '', '',
      'Bei Dunkelheit alle Wegleuchten prüfen.', 'Leuchte aus;Mast beschädigt', '', 'VS Beleuchtung'),
  (65, 'WBN-01', '10', 'Außenbeleuchtung', 'Hausnummernleuchte', '80011', 'VS', '', 'radio',
      'in Ordnung;defekt {edit,true};nicht vorhanden', 'OK;Mangel;nv', '', '', '', '', 'Leuchtmittel defekt', '',
      'VS Beleuchtung');

-- HVS-02 has the same catalogues except the batch one (its company list shows no batch work).
INSERT INTO katalog (Id, company, intervallID, hauptkatalog, unterkatalog, aktiv, katalogkennung, ausfuehrender, art,
                     format, inhalt, wert, tabelle, Feld, script, katalogInfo, katalogBestand, katalogMangel,
                     katalogGefahr)
  SELECT Id + 1000, 'HVS-02', intervallID, hauptkatalog, unterkatalog, aktiv, katalogkennung, ausfuehrender, art,
         format, inhalt, wert, tabelle, Feld, script, katalogInfo, katalogBestand, katalogMangel, katalogGefahr
  FROM katalog WHERE company = 'WBN-01' AND art <> 'RP';

-- Who does what where: every question of the executor's catalogues (of the kind art) becomes an
-- open check of the object for that user.
CREATE TEMP TABLE auftrag (objektID INTEGER, ausfuehrender TEXT, art TEXT, pruefer TEXT, betreuer TEXT);
INSERT INTO auftrag (objektID, ausfuehrender, art, pruefer, betreuer) VALUES
  (101, 'Reiniger', '',   'mmuster', 'Hausmeister Schulz'),
  (101, 'Reiniger', 'RP', 'mmuster', 'Hausmeister Schulz'),
  (102, 'Prüfer',   '',   'mmuster', 'Hausmeister Schulz'),
  (103, 'ALG',      '',   'mmuster', 'Objektbetreuerin Kaya'),
  (103, 'VS',       '',   'mmuster', 'Objektbetreuerin Kaya'),
  (104, 'Reiniger', '',   'mmuster', 'Hausmeister Lange'),
  (104, 'Reiniger', 'RP', 'mmuster', 'Hausmeister Lange'),
  (105, 'VS',       '',   'eberg',   'Hausmeister Lange'),
  (107, 'Reiniger', '',   'eberg',   'Hausmeister Schulz'),
  (201, 'Reiniger', '',   'mmuster', 'Hausmeisterin Huber'),
  (202, 'Prüfer',   '',   'mmuster', 'Hausmeisterin Huber'),
  (203, 'ALG',      '',   'kwolf',   'Hausmeister Maier');

-- Start week and year are now; a check is valid from today for one period of its interval.
INSERT INTO pruefung (company, objektID, katalogID, katalogkennung, intervallID, pruefer, betreuer, startKW, startJahr,
                      valid_start_date, valid_end_date)
  SELECT o.company, o.Id, k.Id, k.katalogkennung, k.intervallID, a.pruefer, a.betreuer,
         CAST(CAST(strftime('%W', 'now', 'localtime') AS INTEGER) AS TEXT), strftime('%Y', 'now', 'localtime'),
         datetime('now', 'localtime', 'start of day'),
         datetime('now', 'localtime', 'start of day',
                  '+' || CASE i.typ WHEN 'W' THEN CAST(i.zaehler AS INTEGER) * 7 ELSE i.zaehler END || ' '
                      || CASE i.typ WHEN 'W' THEN 'days' WHEN 'M' THEN 'months' ELSE 'years' END)
  FROM auftrag a
  JOIN objekt o ON o.Id = a.objektID
  JOIN katalog k ON k.company = o.company AND k.ausfuehrender = a.ausfuehrender AND k.art = a.art
                AND k.hauptkatalog <> 'blind'
  JOIN intervall i ON i.company = k.company AND i.Id = CAST(k.intervallID AS INTEGER)
  ORDER BY o.Id, k.Id;

DROP TABLE temp.auftrag;

-- Reiniger: a handover that one signature closes ("Sig{Mieter}", sigcount 1), for object 104 only,
-- valid like that object's other weekly checks.
INSERT INTO katalog (Id, company, intervallID, hauptkatalog, unterkatalog, katalogkennung, ausfuehrender, art,
                     format, inhalt, wert, tabelle, Feld, script, katalogInfo, katalogBestand, katalogMangel,
                     katalogGefahr) VALUES
  (7, 'WBN-01', '10', 'Unterhaltsreinigung', 'Übergabe an den Mieter', '90006', 'Reiniger', '', 'edit,Sig{Mieter}',
      'Bemerkung', '', '', '', '', 'Treppenhaus nach der Reinigung an den Mietersprecher übergeben.', '', '', '');
INSERT INTO pruefung (company, objektID, katalogID, katalogkennung, intervallID, pruefer, betreuer, startKW, startJahr,
                      valid_start_date, valid_end_date)
  SELECT company, objektID, '7', '90006', intervallID, pruefer, betreuer, startKW, startJahr, valid_start_date,
         valid_end_date
  FROM pruefung WHERE objektID = 104 AND katalogkennung = '90004';

-- Prüfer, group Keller: links to the outbuilding from an if/then/else script, once in the branch
-- taken when the condition holds, once in the else branch (after an unconditional "true;" part).
INSERT INTO katalog (Id, company, intervallID, hauptkatalog, unterkatalog, katalogkennung, ausfuehrender, art,
                     format, inhalt, wert, tabelle, Feld, script, katalogInfo, katalogBestand, katalogMangel,
                     katalogGefahr) VALUES
  (37, 'WBN-01', '12', 'Objektbegehung', 'Kellerzugang zum Nebengebäude', '60023', 'Prüfer', '', 'radio', 'Ja;Nein',
      '1;2', '', 'kellerzugang', '{feuchte="3"}{link&Nebengebäude;1}{false;60023}', '', '', '', 'Keller'),
  (38, 'WBN-01', '12', 'Objektbegehung', 'Lichtschacht am Nebengebäude', '60024', 'Prüfer', '', 'radio',
      'frei;verstopft', '1;2', '', 'lichtschacht', '[true;60024]{feuchte="1"}{false;60024}{link&Nebengebäude;1}', '',
      '', '', 'Keller');
INSERT INTO pruefung (company, objektID, katalogID, katalogkennung, intervallID, pruefer, betreuer, startKW, startJahr,
                      valid_start_date, valid_end_date)
  SELECT p.company, p.objektID, k.Id, k.katalogkennung, p.intervallID, p.pruefer, p.betreuer, p.startKW, p.startJahr,
         p.valid_start_date, p.valid_end_date
  FROM pruefung p JOIN katalog k ON k.company = p.company AND k.Id IN (37, 38)
  WHERE p.objektID = 102 AND p.katalogkennung = '60020';
