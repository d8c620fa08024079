-- The UMLS database that UMLSStructures reads in MySQL mode, when the startup keys umlsipaddr,
-- umlsdbname and umlsusername name one. Load it into an empty database.

-- The semantic network records, with the columns of the UMLS SRDEF file: rt is the record type
-- ("STY" for a semantic type, "RL" for a relation), ui the unique id (the TUI of a type),
-- sty_rl the name, stn_rtn the tree number, def the definition. Only STY rows are read.
create table srdef (
  rt varchar(3) not null,
  ui char(4) not null primary key,
  sty_rl varchar(100) not null,
  stn_rtn varchar(100),
  def text
);

-- The CUI phrases, as in the cuiphrases file of the knowledge base: words holds the phrase's
-- words, lower case and comma-separated ("heart,attack"); domain is a domain id (-1 for none);
-- cui the concept; tui the semantic type (srdef.ui).
create table cuiphrases (
  words varchar(255) not null,
  domain int not null default -1,
  cui char(8) not null,
  tui char(4) not null
);

create index cuiphrases_cui on cuiphrases (cui);
