CREATE TABLE cchapters(_id INTEGER PRIMARY KEY, parent_id INTEGER, title TEXT, short_title TEXT, mode INTEGER);
INSERT INTO cchapters VALUES
(1, 0, 'Genesis', 'Gen', 1), (2, 0, 'John', 'John', 2), (3, 0, 'Wisdom', 'Wis', 3),
(4, 1, 'Chapter 1', '1', 1), (5, 1, 'Chapter 2', '2', 1), (6, 2, 'Chapter 1', '1', 2),
(7, 2, 'Chapter 3', '3', 2), (8, 3, 'Chapter 1', '1', 3), (9, 3, 'Chapter 2', '2', 3);
CREATE TABLE comments(_id INTEGER PRIMARY KEY, chapter_id INTEGER, title TEXT, text TEXT, me INTEGER);
INSERT INTO comments VALUES
(1, 4, 'Verses 1-2', 'Every day opens with a beginning, as the world did.<br>Before the work of the morning starts, remember who made the ground under your feet.<br>Give him the first hour, and the rest of the day finds its place.', 1),
(2, 4, 'Verse 3', 'Light came at a single word. The same voice still speaks into dark rooms.<br>See how the light goes on in <a href="John 1:5">John 1:5</a>: the dark has not put it out.<br>Lie down tonight under that light, and fear nothing in the night.', 0),
(3, 4, 'Verses 4-5', 'God looked at the light and called it good.<br>He set a line between day and night, so that rest would follow work.<br>Take the morning as a gift and the evening as a promise.', 1),
(4, 5, 'Verses 2-3', 'Even the maker of all things stopped on the seventh day.<br>Rest is not lost time; it is time given back.<br>Close this day with thanks, and let the unfinished things wait.', 0),
(5, 6, 'Verses 1-3', 'Before the first morning there was the Word.<br>Nothing you see came about without him, not the sun nor the small bird at the window.<br>Start the day by listening before speaking.', 1),
(6, 6, 'Verse 5', 'A candle in a dark house is seen from far away.<br>The dark may be large, but it cannot swallow the light.<br>Keep your lamp lit this evening for someone still on the road.', 0),
(7, 7, 'Verses 1-2', 'A careful man came by night with his questions.<br>He was not sent away; honest questions are welcome.<br>Bring yours this morning, whatever hour it is.', 1),
(8, 8, 'Verse 1', 'Seek the Lord with a plain heart, the old writer says.<br>A plain heart has no hidden rooms.<br>Tonight, open every door and let him look.', 0),
(9, 9, 'Verses 1-3', 'The careless say life is short and comes by chance.<br>Life is short, but it is not by chance.<br>Spend this morning as one who is known and wanted.', 1);
CREATE TABLE book_span(_id INTEGER PRIMARY KEY AUTOINCREMENT, comment_id INTEGER, chapter_id INTEGER, chapter_root_id INTEGER, position INTEGER, date INTEGER, start_position INTEGER, end_position INTEGER, text TEXT, type_str TEXT);
CREATE TABLE texts(_id INTEGER PRIMARY KEY, chapter_id INTEGER, chapter_num INTEGER, position INTEGER, head INTEGER, text TEXT);
INSERT INTO texts(chapter_id, chapter_num, position, head, text) VALUES
(1, 1, NULL, 1, 'The making of the world'),
(1, 1, 1, 0, 'When all things began, God made the heavens and the earth.'),
(1, 1, 2, 0, 'The earth was empty and dark, and the Spirit of God moved over the waters.'),
(1, 1, 3, 0, 'God said, Let there be light, and light came.'),
(1, 1, 4, 0, 'God saw that the light was good, and he set it apart from the dark.'),
(1, 1, 5, 0, 'He called the light day and the dark night. Evening came, then morning: the first day.'),
(1, 1, 6, 0, 'God said, Let a vault stand between the waters to part them.'),
(1, 2, NULL, 1, 'The day of rest'),
(1, 2, 1, 0, 'So the heavens and the earth were finished, and all that fills them.'),
(1, 2, 2, 0, 'On the seventh day God ended his work, and he rested.'),
(1, 2, 3, 0, 'God blessed the seventh day and made it holy.'),
(1, 2, 4, 0, 'This is the story of the heavens and the earth when they were made.'),
(2, 1, NULL, 1, 'The Word'),
(2, 1, 1, 0, 'In the beginning was the Word; the Word was with God, and the Word was God.'),
(2, 1, 2, 0, 'He was with God in the beginning.'),
(2, 1, 3, 0, 'All things were made through him; nothing that was made came without him.'),
(2, 1, 4, 0, 'In him was life, and that life was the light of all people.'),
(2, 1, 5, 0, 'The light shines in the dark, and the dark has not put it out.'),
(2, 1, 6, 0, 'A man came, sent from God, whose name was John.'),
(2, 3, NULL, 1, 'A visit by night'),
(2, 3, 1, 0, 'There was a Pharisee named Nicodemus, a leader of his people.'),
(2, 3, 2, 0, 'He came to Jesus by night and said, Teacher, we know that God has sent you.'),
(2, 3, 3, 0, 'Jesus answered, No one can see the kingdom of God unless he is born again.'),
(3, 1, NULL, 1, 'Seek what is right'),
(3, 1, 1, 0, 'Love what is right, you who judge the earth; seek the Lord with a plain heart.'),
(3, 1, 2, 0, 'He is found by those who do not test him, and shows himself to those who trust him.'),
(3, 1, 3, 0, 'Crooked thoughts keep a man far from God.'),
(3, 2, NULL, 1, 'The talk of the careless'),
(3, 2, 1, 0, 'The careless said to themselves, Our life is short and full of sorrow.'),
(3, 2, 2, 0, 'We came by chance, and after this we shall be as if we had never been.'),
(3, 2, 3, 0, 'Our breath is smoke, and our thought a spark from the beating of the heart.');
CREATE TABLE days(_id INTEGER PRIMARY KEY, day TEXT, me INTEGER, comment_id INTEGER);
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 365),
r AS (SELECT c._id AS id, c.me AS me,
  (SELECT COUNT(*) FROM comments d WHERE d.me = c.me AND d._id < c._id) AS k,
  (SELECT COUNT(*) FROM comments d WHERE d.me = c.me) AS cnt FROM comments c)
INSERT INTO days(day, me, comment_id)
SELECT strftime('%m-%d', '2024-01-01', '+' || i || ' days'), r.me, r.id FROM n JOIN r ON r.k = i % r.cnt;
CREATE TABLE plan_days(_id INTEGER PRIMARY KEY, plan_id INTEGER, mode_id INTEGER, day INTEGER, chapter_id INTEGER, chapter_num INTEGER);
INSERT INTO plan_days(plan_id, mode_id, day, chapter_id, chapter_num) VALUES
(1, 1, 1, 1, 1), (1, 1, 2, 1, 2), (1, 1, 3, 2, 1), (1, 1, 4, 2, 3), (1, 1, 5, 3, 1), (1, 1, 6, 3, 2);
CREATE TABLE daily_verses(_id INTEGER PRIMARY KEY, chapter_id INTEGER, chapter_num INTEGER, first INTEGER, last INTEGER);
INSERT INTO daily_verses(chapter_id, chapter_num, first, last) VALUES
(1, 1, 3, 3), (2, 1, 4, 5), (1, 2, 2, 3), (2, 3, 3, 3), (3, 1, 1, 2);
