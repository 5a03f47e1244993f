#!/usr/bin/env python3
"""Makes the sample dictionary assets (Python 3 standard library only).

    python3 tools/make_sample_data.py

Writes, for each language:
  src/main/assets/databases/dictionary_<lang>.zip  the main database (entries, blocks, images, history)
  src/main/assets/databases/fulltext_<lang>.zip    the full-text database (FTS5 table fts)
  src/main/assets/m/<lang>/thumbnails/<SmallId>_small.png.bin and m/<lang>/images/<picture>.png.bin
    small drawn PNGs, XOR-encoded with the package name as EncryptedFileContainer decodes them.
  stubs/servers/files/buckets271/<lang>/thumbnails/<SmallId>_small.png and .../images/<picture>.png
    the same PNGs, plain, for the image server's stand-in.
The texts are written for this sample. Raise DATA_VERSION when the data changes: the app replaces an
installed database only when its version differs (and keeps the user's favourites and history).
"""
import gzip
import os
import re
import sqlite3
import struct
import urllib.parse
import zipfile
import zlib

DATA_VERSION = 1
IMAGE_ID_OFFSET = 100000  # config.AppConfig.imageIdOffset
KEY = b"com.jalnevo.dictionaries.dictionary16"
ENTRIES_PER_BLOCK = 8
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")
SERVER = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "stubs", "servers", "files", "buckets271")

# Pictures: shapes in coordinates 0..1 on a background colour; later shapes paint over earlier ones.
PICTURES = {
    "blood_cells": ((250, 235, 235), [("circle", (x, y, .14), (200, 30, 40)) for x, y in ((.3, .3), (.7, .35), (.45, .7), (.78, .75))]
                    + [("circle", (x, y, .06), (228, 90, 100)) for x, y in ((.3, .3), (.7, .35), (.45, .7), (.78, .75))]),
    "heart": ((255, 245, 240), [("circle", (.37, .38, .17), (210, 30, 50)), ("circle", (.63, .38, .17), (210, 30, 50)),
                                ("triangle", (.22, .46, .78, .46, .5, .84), (210, 30, 50))]),
    "lungs": ((235, 245, 255), [("rect", (.47, .1, .53, .4), (160, 160, 185)), ("ellipse", (.33, .57, .15, .3), (236, 128, 150)),
                                ("ellipse", (.67, .57, .15, .3), (236, 128, 150))]),
    "bone": ((225, 235, 250), [("rect", (.25, .44, .75, .56), (250, 248, 235))]
             + [("circle", (x, y, .08), (250, 248, 235)) for x in (.25, .75) for y in (.41, .59)]
             + [("triangle", (.47, .4, .53, .4, .49, .6), (225, 235, 250))]),
    "thermometer": ((240, 248, 255), [("rect", (.44, .1, .56, .72), (215, 215, 220)), ("circle", (.5, .77, .11), (220, 40, 40)),
                                      ("rect", (.475, .3, .525, .75), (220, 40, 40))]),
    "syringe": ((240, 255, 245), [("rect", (.05, .49, .2, .51), (90, 90, 90)), ("rect", (.2, .4, .66, .6), (205, 220, 240)),
                                  ("rect", (.22, .43, .46, .57), (70, 150, 215)), ("rect", (.66, .46, .86, .54), (140, 140, 150)),
                                  ("rect", (.84, .36, .88, .64), (140, 140, 150))]),
    "brain": ((245, 240, 255), [("ellipse", (.5, .48, .35, .27), (232, 165, 185)), ("rect", (.49, .22, .51, .74), (190, 110, 140)),
                                ("ellipse", (.33, .42, .09, .05), (205, 130, 155)), ("ellipse", (.67, .55, .09, .05), (205, 130, 155)),
                                ("rect", (.46, .72, .54, .9), (210, 150, 170))]),
    "virus": ((240, 255, 240), [("circle", (.5 + .31 * c, .5 + .31 * s, .06), (60, 130, 60))
                                for c, s in ((1, 0), (.71, .71), (0, 1), (-.71, .71), (-1, 0), (-.71, -.71), (0, -1), (.71, -.71))]
              + [("circle", (.5, .5, .24), (95, 175, 95)), ("circle", (.43, .45, .05), (60, 130, 60)), ("circle", (.58, .57, .04), (60, 130, 60))]),
}
SMALL_IDS = {name: i + 1 for i, name in enumerate(PICTURES)}

# Entry: (name, thumbnail picture or None, gallery pictures, definition, keywords).
# In a definition [[Name]] or [[Name|text]] links to another entry; {img:picture} shows a picture.
ENTRIES = {
    "en": [
        ("Abscess", None, [], "A closed pocket of pus in the tissue, usually caused by a bacterial infection. The area is painful, warm and swollen. Small abscesses may heal on their own; larger ones are opened and drained, sometimes together with an [[Antibiotic]].", "abscess,pus,infection,boil"),
        ("Allergy", None, [], "An exaggerated reaction of the immune system to a substance that is harmless for most people, such as pollen, house dust mites, animal hair or certain foods. Symptoms range from sneezing, itching and rash to a sudden, life-threatening reaction. Allergies are linked to [[Asthma]] and [[Eczema]].", "allergy,pollen,hay fever,immune system"),
        ("Anemia", "blood_cells", ["blood_cells"], "A condition in which the blood carries too little oxygen because it has fewer [[Red blood cell|red blood cells]] or less [[Hemoglobin|hemoglobin]] than normal. Typical signs are tiredness, pale skin, a fast heartbeat and shortness of breath on effort. The most common cause is [[Iron deficiency|iron deficiency]]; others are blood loss and a lack of vitamin B12.{img:blood_cells}", "anemia,blood,iron,tiredness,pale skin"),
        ("Aneurysm", None, [], "A balloon-like bulge in the wall of a blood vessel, most often an artery of the abdomen or the brain. Many cause no symptoms, but a large aneurysm can burst and bleed heavily. [[Hypertension|High blood pressure]] and smoking raise the risk.", "aneurysm,artery,bleeding"),
        ("Angina", "heart", [], "Chest pain or a feeling of pressure that comes when the heart muscle gets too little oxygen-rich blood, typically during exertion or stress, and eases with rest. It is a warning sign of narrowed coronary arteries and of a coming [[Myocardial infarction|heart attack]].", "angina,chest pain,heart"),
        ("Antibiotic", "syringe", [], "A medicine that kills bacteria or stops them from growing. Antibiotics do not help against viruses, such as those causing [[Influenza]] or a common cold. Taking them without need helps bacteria become resistant.", "antibiotic,bacteria,medicine,resistance"),
        ("Appendicitis", None, [], "Inflammation of the appendix, a small pouch on the large intestine. The pain often begins around the navel and moves to the lower right abdomen, with [[Fever|fever]] and nausea. It is usually treated by removing the appendix.", "appendicitis,abdominal pain,surgery"),
        ("Arrhythmia", "heart", [], "Any irregular heartbeat: too fast, too slow or uneven. Many are harmless, others cause palpitations, dizziness or fainting. See also [[Tachycardia]].", "arrhythmia,heartbeat,palpitations"),
        ("Arthritis", "bone", [], "Inflammation of one or more joints, which become painful, swollen and stiff, especially in the morning. There are many forms, caused by wear, by the immune system or by infection.", "arthritis,joint,pain,stiffness"),
        ("Asthma", "lungs", [], "A long-term disease of the airways: they are inflamed and narrow easily, causing wheezing, coughing and shortness of breath. Attacks can be set off by an [[Allergy|allergy]], cold air, smoke or exercise. Inhaled medicines open the airways and calm the inflammation.", "asthma,airways,wheezing,inhaler"),
        ("Bronchitis", "lungs", [], "Inflammation of the bronchi, the large airways of the lungs, with a cough that brings up mucus. It is mostly caused by viruses and usually heals within a few weeks. If the fever rises and breathing gets hard, [[Pneumonia]] must be ruled out.", "bronchitis,cough,airways"),
        ("Concussion", "brain", [], "A mild brain injury after a blow to the head or a sudden jolt. Headache, dizziness, nausea and brief confusion are common. Rest helps; most people recover within days to weeks.", "concussion,head injury,brain"),
        ("Dehydration", None, [], "A lack of water in the body because more fluid is lost than taken in, for example through sweating, [[Fever|fever]], vomiting or diarrhoea. Signs are thirst, dark urine, a dry mouth and dizziness. Small children and old people are most at risk.", "dehydration,water,fluid,thirst"),
        ("Diabetes mellitus", "syringe", [], "A chronic disease in which the blood sugar is too high because the body makes too little [[Insulin|insulin]] or cannot use it well. Thirst and frequent urination are early signs. Over years, high blood sugar damages the vessels, nerves, eyes and kidneys.", "diabetes,blood sugar,insulin,glucose"),
        ("Eczema", None, [], "An inflammation of the skin that leaves it dry, red and itchy. Atopic eczema often begins in childhood and goes together with [[Allergy|allergies]] and [[Asthma|asthma]].", "eczema,skin,itching,rash"),
        ("Fever", "thermometer", ["thermometer"], "A body temperature above the normal range, in adults from about 38 °C. Fever is the body's answer to an infection. Drinking enough prevents [[Dehydration|dehydration]].", "fever,temperature,infection"),
        ("Fracture", "bone", ["bone"], "A break in a bone, caused by a fall or a blow, or by little force when the bone is weak, as in [[Osteoporosis|osteoporosis]]. Pain, swelling and a limb that cannot be used are typical; an X-ray confirms it.{img:bone}", "fracture,bone,break,x-ray"),
        ("Gastritis", None, [], "Inflammation of the lining of the stomach, with pain or burning in the upper abdomen, nausea and loss of appetite. Common causes are a bacterium (Helicobacter pylori), alcohol and pain medicines.", "gastritis,stomach,heartburn"),
        ("Hemoglobin", "blood_cells", [], "The iron-containing protein in [[Red blood cell|red blood cells]] that binds oxygen in the lungs and releases it in the tissues. It gives blood its red colour. A low level is a sign of [[Anemia|anemia]].", "hemoglobin,blood,oxygen,iron"),
        ("Hypertension", "heart", [], "High blood pressure: the blood presses too hard against the artery walls, constantly above about 140/90 mmHg. It usually causes no symptoms, yet it raises the risk of [[Stroke|stroke]], [[Myocardial infarction|heart attack]] and kidney disease.", "hypertension,blood pressure,heart"),
        ("Hypoglycemia", None, [], "A blood sugar level that is too low. It causes shaking, sweating, hunger, a fast heartbeat and confusion. It happens most often in people treated for [[Diabetes mellitus|diabetes]]; sugar or a sweet drink helps quickly.", "hypoglycemia,low blood sugar,glucose"),
        ("Influenza", "virus", ["virus", "thermometer"], "The flu: an infection of the nose, throat and lungs by influenza viruses. It starts suddenly with high [[Fever|fever]], aching muscles, headache and great tiredness. A yearly [[Vaccine|vaccine]] lowers the risk; an [[Antibiotic|antibiotic]] does not help.", "influenza,flu,virus,fever"),
        ("Insulin", "syringe", [], "A hormone of the pancreas that lets the body's cells take up sugar from the blood. People with [[Diabetes mellitus|diabetes]] who lack it inject insulin.", "insulin,hormone,pancreas,blood sugar"),
        ("Iron deficiency", None, [], "Too little iron in the body, because of blood loss, a diet low in iron or poor uptake in the gut. It is the most frequent cause of [[Anemia|anemia]]; tiredness and brittle nails are early signs.", "iron,deficiency,anemia,diet"),
        ("Migraine", "brain", [], "Recurring attacks of a throbbing, often one-sided headache, with nausea and sensitivity to light and noise. Some people first see flashes or zigzag lines, called an aura. Attacks last from hours to three days.", "migraine,headache,aura"),
        ("Myocardial infarction", "heart", ["heart"], "A heart attack: part of the heart muscle dies because a coronary artery is suddenly blocked, usually by a blood clot ([[Thrombosis|thrombosis]]). Severe chest pain that spreads to the arm or jaw, sweating and breathlessness are typical. Call emergency help at once.{img:heart}", "heart attack,myocardial infarction,chest pain,emergency"),
        ("Osteoporosis", "bone", [], "A disease in which the bones lose mass and become thin and brittle, so that they break easily ([[Fracture|fracture]]). It is common in older women; exercise, calcium and vitamin D help to prevent it.", "osteoporosis,bone loss,calcium"),
        ("Pneumonia", "lungs", ["lungs"], "An infection of the lung tissue in which the small air sacs fill with fluid. Cough, [[Fever|fever]], chest pain and hard breathing are typical. Pneumonia caused by bacteria is treated with an [[Antibiotic|antibiotic]].", "pneumonia,lung,infection,cough"),
        ("Red blood cell", "blood_cells", ["blood_cells"], "A small, disc-shaped blood cell without a nucleus that carries oxygen bound to [[Hemoglobin|hemoglobin]]. The bone marrow makes millions every second; each lives about 120 days. Too few of them means [[Anemia|anemia]].", "red blood cell,erythrocyte,blood,oxygen"),
        ("Sepsis", None, [], "A life-threatening reaction to an infection in which the body's own defence harms its tissues and organs. Warning signs are a fast heartbeat, fast breathing, [[Fever|fever]] or a low temperature and confusion. It needs hospital treatment at once.", "sepsis,blood poisoning,infection,emergency"),
        ("Stroke", "brain", ["brain"], "A sudden loss of brain function because the blood supply to part of the brain is blocked or a vessel bleeds. Signs are a drooping face, a weak arm and slurred speech. Every minute counts. [[Hypertension|High blood pressure]] is the main risk.", "stroke,brain,paralysis,emergency"),
        ("Tachycardia", "heart", [], "A heart rate faster than normal at rest, in adults more than 100 beats per minute. It can be a normal answer to [[Fever|fever]] or effort, or a form of [[Arrhythmia|arrhythmia]].", "tachycardia,heart rate,pulse"),
        ("Thrombosis", None, [], "A blood clot that forms inside a vessel, most often in the deep veins of the leg, which becomes swollen and painful. A piece of the clot can break off and block a vessel in the lungs.", "thrombosis,blood clot,vein"),
        ("Tonsillitis", None, [], "Inflammation of the tonsils at the back of the throat, with a sore throat, pain on swallowing and often [[Fever|fever]].", "tonsillitis,sore throat,tonsils"),
        ("Vaccine", "syringe", ["syringe"], "A preparation that trains the immune system to recognise a germ, so that the body can fight it off quickly later. Vaccines protect, for example, against measles, tetanus and [[Influenza|influenza]].", "vaccine,vaccination,immunity"),
    ],
    "de": [
        ("Abszess", None, [], "Eine abgekapselte Eiteransammlung im Gewebe, meist durch Bakterien verursacht. Die Stelle ist schmerzhaft, warm und geschwollen. Größere Abszesse werden eröffnet, manchmal zusätzlich mit einem [[Antibiotikum]] behandelt.", "abszess,eiter,entzündung"),
        ("Allergie", None, [], "Eine übertriebene Reaktion des Immunsystems auf einen eigentlich harmlosen Stoff, etwa Pollen, Hausstaubmilben, Tierhaare oder Nahrungsmittel. Die Beschwerden reichen von Niesen und Juckreiz bis zu einem lebensbedrohlichen Schock. Allergien hängen mit [[Asthma]] und [[Ekzem]] zusammen.", "allergie,pollen,heuschnupfen,immunsystem"),
        ("Anämie", "blood_cells", ["blood_cells"], "Blutarmut: Das Blut enthält zu wenige [[Rotes Blutkörperchen|rote Blutkörperchen]] oder zu wenig [[Hämoglobin]] und transportiert daher zu wenig Sauerstoff. Typisch sind Müdigkeit, Blässe, Herzklopfen und Atemnot bei Belastung. Häufigste Ursache ist [[Eisenmangel]].{img:blood_cells}", "anämie,blutarmut,eisen,müdigkeit"),
        ("Aneurysma", None, [], "Eine sackförmige Ausweitung der Wand eines Blutgefäßes, meist einer Schlagader im Bauch oder im Gehirn. Oft bleibt es unbemerkt; ein großes Aneurysma kann jedoch reißen und stark bluten. [[Bluthochdruck]] und Rauchen erhöhen das Risiko.", "aneurysma,schlagader,blutung"),
        ("Angina pectoris", "heart", [], "Brustschmerz oder Engegefühl, wenn der Herzmuskel zu wenig sauerstoffreiches Blut erhält, typischerweise bei Anstrengung; in Ruhe lässt er nach. Sie weist auf verengte Herzkranzgefäße hin und kann einem [[Herzinfarkt]] vorausgehen.", "angina pectoris,brustschmerz,herz"),
        ("Antibiotikum", "syringe", [], "Ein Arzneimittel, das Bakterien abtötet oder ihr Wachstum hemmt. Gegen Viren, etwa bei [[Grippe]] oder Schnupfen, wirkt es nicht. Unnötige Einnahme fördert Resistenzen.", "antibiotikum,bakterien,medikament,resistenz"),
        ("Blinddarmentzündung", None, [], "Entzündung des Wurmfortsatzes am Dickdarm. Der Schmerz beginnt oft um den Nabel und wandert in den rechten Unterbauch, dazu kommen [[Fieber]] und Übelkeit. Meist wird der Wurmfortsatz operativ entfernt.", "blinddarm,appendizitis,bauchschmerzen,operation"),
        ("Herzrhythmusstörung", "heart", [], "Ein unregelmäßiger Herzschlag: zu schnell, zu langsam oder ungleichmäßig. Viele sind harmlos, andere verursachen Herzstolpern, Schwindel oder Ohnmacht. Siehe auch [[Tachykardie]].", "herzrhythmusstörung,arrhythmie,herzschlag"),
        ("Arthritis", "bone", [], "Entzündung eines oder mehrerer Gelenke, die schmerzen, anschwellen und besonders morgens steif sind. Ursachen sind Verschleiß, das Immunsystem oder Infektionen.", "arthritis,gelenk,schmerz,steifigkeit"),
        ("Asthma", "lungs", [], "Eine chronische Erkrankung der Atemwege: Sie sind entzündet und verengen sich leicht, was pfeifende Atmung, Husten und Atemnot auslöst. Anfälle können durch eine [[Allergie]], kalte Luft, Rauch oder Anstrengung ausgelöst werden.", "asthma,atemwege,atemnot,inhalation"),
        ("Bronchitis", "lungs", [], "Entzündung der Bronchien, der großen Atemwege der Lunge, mit Husten und Auswurf. Meist sind Viren die Ursache, und sie heilt in einigen Wochen aus. Steigt das Fieber und wird das Atmen schwer, muss eine [[Lungenentzündung]] ausgeschlossen werden.", "bronchitis,husten,atemwege"),
        ("Gehirnerschütterung", "brain", [], "Eine leichte Verletzung des Gehirns nach einem Schlag auf den Kopf oder einer heftigen Erschütterung. Kopfschmerz, Schwindel, Übelkeit und kurze Verwirrtheit sind häufig. Ruhe hilft; meist erholt man sich in Tagen bis Wochen.", "gehirnerschütterung,kopfverletzung,gehirn"),
        ("Dehydratation", None, [], "Wassermangel im Körper, weil mehr Flüssigkeit verloren als aufgenommen wird, etwa durch Schwitzen, [[Fieber]], Erbrechen oder Durchfall. Zeichen sind Durst, dunkler Urin, trockener Mund und Schwindel.", "dehydratation,wassermangel,flüssigkeit,durst"),
        ("Diabetes mellitus", "syringe", [], "Zuckerkrankheit: eine chronische Erkrankung, bei der der Blutzucker zu hoch ist, weil der Körper zu wenig [[Insulin]] bildet oder es schlecht nutzen kann. Durst und häufiges Wasserlassen sind frühe Zeichen. Auf Dauer schädigt der hohe Blutzucker Gefäße, Nerven, Augen und Nieren.", "diabetes,zuckerkrankheit,blutzucker,insulin"),
        ("Ekzem", None, [], "Eine Entzündung der Haut, die trocken, gerötet und juckend wird. Das atopische Ekzem (Neurodermitis) beginnt oft im Kindesalter und tritt zusammen mit [[Allergie|Allergien]] und [[Asthma]] auf.", "ekzem,neurodermitis,haut,juckreiz"),
        ("Fieber", "thermometer", ["thermometer"], "Eine Körpertemperatur über dem Normalbereich, bei Erwachsenen ab etwa 38 °C. Fieber ist die Antwort des Körpers auf eine Infektion. Ausreichend trinken beugt einer [[Dehydratation]] vor.", "fieber,temperatur,infektion"),
        ("Knochenbruch", "bone", ["bone"], "Eine Fraktur: Ein Knochen bricht durch Sturz oder Schlag oder schon bei geringer Kraft, wenn er geschwächt ist wie bei [[Osteoporose]]. Schmerz, Schwellung und eine nicht belastbare Gliedmaße sind typisch; ein Röntgenbild sichert die Diagnose.{img:bone}", "knochenbruch,fraktur,knochen,röntgen"),
        ("Gastritis", None, [], "Entzündung der Magenschleimhaut mit Schmerzen oder Brennen im Oberbauch, Übelkeit und Appetitlosigkeit. Häufige Ursachen sind das Bakterium Helicobacter pylori, Alkohol und Schmerzmittel.", "gastritis,magen,sodbrennen"),
        ("Hämoglobin", "blood_cells", [], "Der eisenhaltige rote Blutfarbstoff in den [[Rotes Blutkörperchen|roten Blutkörperchen]], der in der Lunge Sauerstoff bindet und im Gewebe abgibt. Ein niedriger Wert weist auf eine [[Anämie]] hin.", "hämoglobin,blut,sauerstoff,eisen"),
        ("Bluthochdruck", "heart", [], "Hypertonie: Das Blut drückt dauerhaft zu stark gegen die Gefäßwände, über etwa 140/90 mmHg. Meist spürt man nichts, doch das Risiko für [[Schlaganfall]], [[Herzinfarkt]] und Nierenschäden steigt.", "bluthochdruck,hypertonie,blutdruck,herz"),
        ("Unterzuckerung", None, [], "Hypoglykämie: ein zu niedriger Blutzucker. Sie verursacht Zittern, Schwitzen, Heißhunger, Herzrasen und Verwirrtheit, am häufigsten bei der Behandlung eines [[Diabetes mellitus]]. Traubenzucker oder ein süßes Getränk helfen rasch.", "unterzuckerung,hypoglykämie,blutzucker"),
        ("Grippe", "virus", ["virus", "thermometer"], "Influenza: eine Infektion von Nase, Rachen und Lunge durch Grippeviren. Sie beginnt plötzlich mit hohem [[Fieber]], Gliederschmerzen, Kopfschmerz und großer Mattigkeit. Eine jährliche Impfung mit einem [[Impfstoff]] senkt das Risiko; ein [[Antibiotikum]] hilft nicht.", "grippe,influenza,virus,fieber"),
        ("Insulin", "syringe", [], "Ein Hormon der Bauchspeicheldrüse, das den Körperzellen die Aufnahme von Zucker aus dem Blut ermöglicht. Menschen mit [[Diabetes mellitus]], denen es fehlt, spritzen Insulin.", "insulin,hormon,bauchspeicheldrüse,blutzucker"),
        ("Eisenmangel", None, [], "Zu wenig Eisen im Körper, durch Blutverlust, eisenarme Ernährung oder schlechte Aufnahme im Darm. Er ist die häufigste Ursache einer [[Anämie]]; Müdigkeit und brüchige Nägel sind frühe Zeichen.", "eisenmangel,eisen,anämie,ernährung"),
        ("Migräne", "brain", [], "Wiederkehrende Anfälle pochender, oft einseitiger Kopfschmerzen mit Übelkeit sowie Licht- und Lärmempfindlichkeit. Manche sehen vorher Blitze oder Zickzacklinien, die sogenannte Aura.", "migräne,kopfschmerz,aura"),
        ("Herzinfarkt", "heart", ["heart"], "Ein Teil des Herzmuskels stirbt ab, weil ein Herzkranzgefäß plötzlich verschlossen wird, meist durch ein Blutgerinnsel ([[Thrombose]]). Typisch sind starke Brustschmerzen, die in Arm oder Kiefer ausstrahlen, Schweiß und Atemnot. Sofort den Notruf wählen.{img:heart}", "herzinfarkt,brustschmerz,notfall,herz"),
        ("Osteoporose", "bone", [], "Knochenschwund: Die Knochen verlieren an Masse, werden dünn und brüchig und brechen leicht ([[Knochenbruch]]). Bewegung, Kalzium und Vitamin D beugen vor.", "osteoporose,knochenschwund,kalzium"),
        ("Lungenentzündung", "lungs", ["lungs"], "Pneumonie: eine Infektion des Lungengewebes, bei der sich die Lungenbläschen mit Flüssigkeit füllen. Husten, [[Fieber]], Brustschmerz und Atemnot sind typisch. Eine bakterielle Lungenentzündung wird mit einem [[Antibiotikum]] behandelt.", "lungenentzündung,pneumonie,lunge,husten"),
        ("Rotes Blutkörperchen", "blood_cells", ["blood_cells"], "Erythrozyt: eine kleine, scheibenförmige Blutzelle ohne Zellkern, die Sauerstoff an [[Hämoglobin]] gebunden transportiert. Sie lebt etwa 120 Tage. Zu wenige davon bedeuten eine [[Anämie]].", "rotes blutkörperchen,erythrozyt,blut,sauerstoff"),
        ("Sepsis", None, [], "Blutvergiftung: eine lebensbedrohliche Reaktion auf eine Infektion, bei der die körpereigene Abwehr Gewebe und Organe schädigt. Warnzeichen sind Herzrasen, schnelle Atmung, [[Fieber]] oder Untertemperatur und Verwirrtheit. Sofortige Behandlung im Krankenhaus ist nötig.", "sepsis,blutvergiftung,infektion,notfall"),
        ("Schlaganfall", "brain", ["brain"], "Plötzlicher Ausfall von Hirnfunktionen, weil die Blutversorgung eines Hirnteils unterbrochen ist oder ein Gefäß blutet. Zeichen sind ein hängender Mundwinkel, ein schwacher Arm und verwaschene Sprache. Jede Minute zählt. [[Bluthochdruck]] ist der wichtigste Risikofaktor.", "schlaganfall,gehirn,lähmung,notfall"),
        ("Tachykardie", "heart", [], "Herzrasen: ein Ruhepuls von mehr als 100 Schlägen pro Minute bei Erwachsenen. Er kann eine normale Antwort auf [[Fieber]] oder Anstrengung sein oder eine Form der [[Herzrhythmusstörung]].", "tachykardie,herzrasen,puls"),
        ("Thrombose", None, [], "Ein Blutgerinnsel, das sich in einem Gefäß bildet, meist in den tiefen Beinvenen; das Bein schwillt an und schmerzt. Löst sich ein Teil, kann es ein Gefäß in der Lunge verschließen.", "thrombose,blutgerinnsel,vene"),
        ("Mandelentzündung", None, [], "Tonsillitis: Entzündung der Gaumenmandeln mit Halsschmerzen, Schluckbeschwerden und oft [[Fieber]].", "mandelentzündung,tonsillitis,halsschmerzen"),
        ("Impfstoff", "syringe", ["syringe"], "Ein Präparat, das das Immunsystem lehrt, einen Erreger zu erkennen, damit der Körper ihn später rasch abwehren kann. Impfstoffe schützen etwa vor Masern, Tetanus und [[Grippe]].", "impfstoff,impfung,immunität"),
    ],
}

CAPTIONS = {
    "en": {"blood_cells": "Red blood cells: small discs, lighter in the middle.", "heart": "The heart pumps blood through the body.",
           "lungs": "The two lungs and the windpipe.", "bone": "A long bone with a crack.", "thermometer": "A thermometer shows the body temperature.",
           "syringe": "A syringe for an injection.", "brain": "The two halves of the brain.", "virus": "A virus particle with its surface spikes."},
    "de": {"blood_cells": "Rote Blutkörperchen: kleine Scheiben, in der Mitte heller.", "heart": "Das Herz pumpt das Blut durch den Körper.",
           "lungs": "Die beiden Lungenflügel und die Luftröhre.", "bone": "Ein langer Knochen mit einem Riss.", "thermometer": "Ein Thermometer zeigt die Körpertemperatur.",
           "syringe": "Eine Spritze für eine Injektion.", "brain": "Die beiden Hälften des Gehirns.", "virus": "Ein Viruspartikel mit seinen Oberflächenstacheln."},
}
SOURCE = {"en": "Drawing made for the sample dictionary", "de": "Zeichnung für das Beispielwörterbuch"}


def draw(picture, size, samples=3):
    """Renders a picture, each pixel the mean of samples x samples points (smooth edges)."""
    background, shapes = PICTURES[picture]
    rows = []
    for py in range(size):
        row = bytearray()
        for px in range(size):
            total = [0, 0, 0]
            for sy in range(samples):
                for sx in range(samples):
                    x, y = (px + (sx + .5) / samples) / size, (py + (sy + .5) / samples) / size
                    colour = background
                    for kind, p, c in shapes:
                        if (kind == "circle" and (x - p[0]) ** 2 + (y - p[1]) ** 2 <= p[2] ** 2
                                or kind == "ellipse" and ((x - p[0]) / p[2]) ** 2 + ((y - p[1]) / p[3]) ** 2 <= 1
                                or kind == "rect" and p[0] <= x <= p[2] and p[1] <= y <= p[3]
                                or kind == "triangle" and inside_triangle(x, y, p)):
                            colour = c
                    total = [t + v for t, v in zip(total, colour)]
            row += bytes(round(t / samples ** 2) for t in total)
        rows.append(bytes(row))
    return png(size, size, rows)


def inside_triangle(x, y, p):
    def side(ax, ay, bx, by):
        return (x - bx) * (ay - by) - (ax - bx) * (y - by)
    d = (side(p[0], p[1], p[2], p[3]), side(p[2], p[3], p[4], p[5]), side(p[4], p[5], p[0], p[1]))
    return not (min(d) < 0 < max(d))


def png(width, height, rows):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    raw = b"".join(b"\0" + r for r in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def xor(data):
    return bytes(b ^ KEY[i % len(KEY)] for i, b in enumerate(data))


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def image_url(lang, picture):
    return f"file:///android_asset/m/{lang}/images/{picture}.png"


def to_html(lang, text):
    def link(m):
        target, _, label = m.group(1).partition("|")
        return f'<a href="https://local/{urllib.parse.quote(target)}">{label or target}</a>'
    html = re.sub(r"\[\[([^\]]+)\]\]", link, text)
    html = re.sub(r"\{img:(\w+)\}", lambda m: f'</p><p><img src="{image_url(lang, m.group(1))}" width="240"/>', html)
    return f"<p>{html}</p>"


def plain(html):
    return re.sub(r"\s+", " ", re.sub(r"<[^>]+>", "", html.replace("</p>", " "))).strip()


def zipped(name, db_path):
    with open(db_path, "rb") as f:
        data = f.read()
    os.remove(db_path)
    path = os.path.join(ROOT, "databases", name + ".zip")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr(zipfile.ZipInfo(name + ".db", (2024, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED, 9)


def new_db(path):
    if os.path.exists(path):
        os.remove(path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    db = sqlite3.connect(path)
    db.execute("PRAGMA page_size = 1024")
    db.execute(f"PRAGMA user_version = {DATA_VERSION}")
    return db


def make(lang, entries):
    names = {e[0] for e in entries}
    main_path, fts_path = os.path.join(ROOT, f"dictionary_{lang}.db"), os.path.join(ROOT, f"fulltext_{lang}.db")
    db, fts = new_db(main_path), new_db(fts_path)
    db.executescript("""
        CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL, Ext TEXT, SmallId INTEGER,
            Ref INTEGER NOT NULL, KwRef INTEGER NOT NULL, is_favorites INTEGER NOT NULL DEFAULT 0);
        CREATE INDEX dictionary_name ON dictionary (Name COLLATE NOCASE);
        CREATE TABLE blocks (_id INTEGER PRIMARY KEY, Content BLOB NOT NULL);
        CREATE TABLE images (_id INTEGER PRIMARY KEY, item_id INTEGER NOT NULL, urlSmall TEXT NOT NULL, urlFull TEXT, urlDescription TEXT);
        CREATE INDEX images_item ON images (item_id);
        CREATE TABLE history (_id INTEGER PRIMARY KEY, viewed INTEGER NOT NULL);
    """)
    fts.execute("CREATE VIRTUAL TABLE fts USING fts5(Name, Definition, _id UNINDEXED)")
    for first in range(0, len(entries), ENTRIES_PER_BLOCK):
        block_id, text = first // ENTRIES_PER_BLOCK + 1, ""
        for entry_id, (name, thumbnail, gallery, definition, keywords) in enumerate(entries[first:first + ENTRIES_PER_BLOCK], first + 1):
            for target in re.findall(r"\[\[([^\]|]+)", definition):
                assert target in names, f"{lang}: {name} links to missing {target}"
            html = to_html(lang, definition)
            refs = []
            for part in (html, keywords):
                refs.append((block_id << 48) | (len(text) << 24) | (len(text) + len(part)))
                text += part
            db.execute("INSERT INTO dictionary VALUES (?, ?, ?, ?, ?, ?, 0)",
                       (entry_id, name, "png" if thumbnail else None, SMALL_IDS[thumbnail] if thumbnail else None, *refs))
            fts.execute("INSERT INTO fts VALUES (?, ?, ?)", (name, plain(html), entry_id))
            for picture in gallery:
                db.execute("INSERT INTO images (item_id, urlSmall, urlFull, urlDescription) VALUES (?, ?, ?, ?)",
                           (IMAGE_ID_OFFSET + entry_id, image_url(lang, picture), SOURCE[lang], f"<b>{name}</b>: {CAPTIONS[lang][picture]}"))
        assert "\n" not in text  # decompressGzip joins lines without their breaks
        db.execute("INSERT INTO blocks VALUES (?, ?)", (block_id, gzip.compress(text.encode("utf-8"), 9, mtime=0)))
    for handle, name, path in ((db, f"dictionary_{lang}", main_path), (fts, f"fulltext_{lang}", fts_path)):
        handle.commit()
        handle.execute("VACUUM")
        handle.close()
        zipped(name, path)
    for picture, small_id in SMALL_IDS.items():
        write(os.path.join(ROOT, "m", lang, "thumbnails", f"{small_id}_small.png.bin"), xor(DRAWN[picture, 48]))
        write(os.path.join(ROOT, "m", lang, "images", f"{picture}.png.bin"), xor(DRAWN[picture, 480]))
        write(os.path.join(SERVER, lang, "thumbnails", f"{small_id}_small.png"), DRAWN[picture, 48])
        write(os.path.join(SERVER, lang, "images", f"{picture}.png"), DRAWN[picture, 480])


if __name__ == "__main__":
    DRAWN = {(picture, size): draw(picture, size, samples) for picture in PICTURES for size, samples in ((48, 3), (480, 2))}
    for language, items in ENTRIES.items():
        make(language, items)
